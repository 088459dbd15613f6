/*
 * Holds conversions used when moving report data to and from Excel 2003 through POI HSSF.
 * transColor maps an ARGB int to the nearest HSSF palette index and remembers each answer in a
 * static table keyed by the decimal rgb string. The width helpers convert between pixels and Excel
 * column width units, and between print and design widths. getHSSFCellValue turns a cell into a
 * report value chosen by its cell type.
 */
package com.fr.report.io.core;

import com.fr.report.cellElement.Formula;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.util.HSSFColor;
import com.fr.util.Utils;

import java.awt.Color;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * Helper methods for exporting to and importing from Excel 2003
 */
public class ExcelUtils  {
	
	/**
	 * Cache from the rgb decimal string to the chosen palette index as a string; it is static,
	 * shared by all callers and never cleared.
	 */
	private static Hashtable colorHash;
	private static Hashtable hssfColorIndexHash;
	/**
	 * 像素换算成Excel列宽单位的系数
	 */
	public static final double AJUST_WIDTH = 34.742;
	public static final double AJUST_HEIGHT = 15.207675329298683;
	public static final short EXCEL_COLUMN_WIDTH_FACTOR = 256;
	static{
		colorHash = new Hashtable();
		hssfColorIndexHash = HSSFColor.getIndexHash();
	}
	
	/**
	 * 把java的Color转换成HSSFColor的编号
	 * 用穷举的方法比较"欧几里得距离"找最接近的颜色
	 * @param rgb
	 * @return
	 */
	public static short transColor(int rgb){
		Color color;
		// Stays 0 if the palette map is empty, so that case returns index 0.
		short toleranceIndex = 0;
		Object obj = colorHash.get(String.valueOf(rgb)); 
		if(obj == null){
	        //找到当前颜色和excel索引值里面颜色的欧几里得距离，找到包含在颜色表里面最接近的颜色
			double tolerance = Double.MAX_VALUE;
			double temp;
			// The high byte is read as alpha but only red, green and blue enter the distance, so
			// colours differing only in alpha get the same index.
			color = new Color(rgb, true);
			int red = color.getRed(), green = color.getGreen(), blue = color.getBlue();
			short[] triplet;
			
			Iterator indices = hssfColorIndexHash.keySet().iterator();
			int index = -1;
			while(indices.hasNext()){
				index = ((Integer)indices.next()).intValue(); 
				triplet = ((HSSFColor)hssfColorIndexHash.get(Integer.valueOf(index))).getTriplet();
				// Squared Euclidean distance; skipping the square root keeps the same ordering.
				// Because the test is strict, a tie keeps the palette entry met first in iteration
				// order.
				temp = Math.pow(red - triplet[0], 2) + Math.pow(green - triplet[1], 2) + Math.pow(blue - triplet[2], 2);
				if(temp < tolerance){
					tolerance = temp;
					toleranceIndex = (short)index;
					// An exact palette match cannot be beaten, so the scan stops early.
					if(tolerance == 0) break; 
				}
			}
			colorHash.put(String.valueOf(rgb), String.valueOf(toleranceIndex));
		}
		else{
			toleranceIndex = Short.valueOf((String)obj).shortValue();
		}
			
		return toleranceIndex;
	}
	
	/**
	 * 根据像素宽数得到对应的Excel宽度（最小像素数）
	 * @param pixel
	 * @return
	 */
	public static short pixel2WidthUnits(int pixel){
		// Rounds up so the Excel column is never narrower than the pixels asked for; for example,
		// 10 pixels gives 347.42, stored as 348.
		return (short)Math.ceil(pixel * AJUST_WIDTH);
	}
	
	/**
	 * 根据宽度=得到像素数
	 * @param d
	 * @return
	 */
	public static int widthUnits2Pixel(short d){
		float excelColPix = 36.57143F; // 每个像素对应的列宽单位
		int pixels = 0;
		
		// Each full block of 256 units counts as 7 pixels and the remainder is divided by 36.57143
		// and rounded. For d = 600 that is 2 * 7 = 14 plus round(88 / 36.57143) = 2, giving 16.
		pixels = (d / 256) * 7 + Math.round((d % 256) / excelColPix);
				
		return pixels;
	}
	
	/**
	 *  convert the printWidth to the designWidth
	 */
	public static short printWidth2Design(short printWidth){
		if(printWidth<=0){
			return 0;
		}
		
		// Example for printWidth 72: width = 54, so (54 + 30) / 70 = 1 gives a reduction of 4 and
		// remainder 14. Since 14 < 20 nothing is added, and the result is 50.
		short width= (short)(printWidth*0.75);
		short widthenlarge=0;
		addWidth : {
			short temp=(short)((width+30)/70);
			widthenlarge=(short)(4*temp);
			short remindersum=(short)((width+30)%70);
			// The buckets add 0, 1, 2 or 3 to the reduction by remainder range; a remainder of
			// exactly 50 falls in the +2 bucket.
			if(remindersum >= 0 && remindersum < 20 ) {
				break addWidth;
			} else if(remindersum>=20 && remindersum < 40) {
				widthenlarge=(short)((widthenlarge+1));
			} else if(remindersum >=40 && remindersum <=50) {
				widthenlarge=(short)((widthenlarge+2));
			} else if(remindersum > 50 && remindersum < 70) {
				widthenlarge=(short)((widthenlarge+3));
			}
		}
		return((short)(width-widthenlarge));
		
	}
	
	/**
	 * 另一种将打印宽度换算成设计宽度的方法
	 * @param printWidth
	 * @return
	 */
	public static short printWidth2Desing_2(short printWidth){
		if(printWidth<=0){
			return 0;
		}
		
		// Removes 2 for every full 30 units; for example, 65 has two full blocks, so 4 is removed
		// and 61 is returned.
		int shortreduce = (int)(printWidth/30)*2;
		return ((short)(printWidth - shortreduce));
	}
	
	/**
	 * convert the designWidth to the printWidth
	 * @param d
	 * @return
	 */
	public static short designWidth2Print(short d){
		// Returns the design width unchanged.
		return d;
	}
	
	/**
	 * Prints printWidth2Design(72), which by the trace above is 50.
	 */
	public static void main(String[] args) {
		System.out.println("236---->"
                 + printWidth2Design((short) 72));
	}
	
	/**
	 * 得到HSSFCell的值
	 * @param cell
	 * @return
	 */
	public static Object getHSSFCellValue(HSSFCell cell){
		Object value = null;
		if(cell.getCellType() == HSSFCell.CELL_TYPE_STRING){
			value = cell.getStringCellValue();			
		}
		else if(cell.getCellType() == HSSFCell.CELL_TYPE_NUMERIC){
			// Numeric cells go through a string round trip in Utils rather than being returned as
			// the raw double.
			value = Utils.string2Number(Utils.doubleToString(cell.getNumericCellValue()));				
		}
		else if(cell.getCellType() == HSSFCell.CELL_TYPE_BOOLEAN){
			value = cell.getBooleanCellValue() ? Boolean.TRUE : Boolean.FALSE;						
		}
		else if(cell.getCellType() == HSSFCell.CELL_TYPE_FORMULA){
			String formulaStr = cell.getCellFormula();
			value = new Formula(formulaStr);
		}
		else if(cell.getCellType() == HSSFCell.CELL_TYPE_ERROR){
			// The error code byte is returned as its decimal text.
			value = "" + cell.getErrorCellValue();
		}
		//空单元格返回空字符串
		else if(cell.getCellType() == HSSFCell.CELL_TYPE_BLANK){
			value = "";
		}
		// Any cell type not matched above yields null.
		return value;
	}
	
	public static final int UNIT_OFFSET_LENGTH = 7;
	/**
	 * Seven entries, matching UNIT_OFFSET_LENGTH; each equals i * 36.57143 rounded down for i from
	 * 0 to 6, the same factor widthUnits2Pixel uses.
	 */
	public static final int[] UNIT_OFFSET_MAP = new int[] {0, 36, 73, 109, 146, 182, 219 };
	
	
}
