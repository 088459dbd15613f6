/*
 * Constant holder for report settings: named paper sizes paired with their PaperSize values, print
 * orientation, whether a move applies to the cell, row or column, the layer and parent-field tag
 * strings, page kinds for headers and footers, expansion directions, and shrink-to-fit modes. The
 * shrink-to-fit numbers do not follow declaration order: none is 0, height 1, width 2, and the
 * combined mode 3. Values are compared as plain ints and strings, so changing one alters the
 * meaning of any stored setting that uses it.
 */
package com.fr.report;

/**
 * Report 常量
 */
public class ReportConstants {

	/**
	 * 预定义的纸张名称及其大小
	 */
	public static final Object[][] PaperSizeNameSizeArray = {
		{"Letter", PaperSize.PAPERSIZE_LETTER},
		{"Note", PaperSize.PAPERSIZE_NOTE},
		{"Legal", PaperSize.PAPERSIZE_LEGAL},
		
		{"A0", PaperSize.PAPERSIZE_A0},
		{"A1", PaperSize.PAPERSIZE_A1},
		{"A2", PaperSize.PAPERSIZE_A2},
		{"A3", PaperSize.PAPERSIZE_A3},
		{"A4", PaperSize.PAPERSIZE_A4},
		{"A5", PaperSize.PAPERSIZE_A5},
		{"A6", PaperSize.PAPERSIZE_A6},
		{"A7", PaperSize.PAPERSIZE_A7},
		{"A8", PaperSize.PAPERSIZE_A8},
		
		{"B0", PaperSize.PAPERSIZE_B0},
		{"B1", PaperSize.PAPERSIZE_B1},
		{"B2", PaperSize.PAPERSIZE_B2},
		{"B3", PaperSize.PAPERSIZE_B3},
		{"B4", PaperSize.PAPERSIZE_B4},
		{"B5", PaperSize.PAPERSIZE_B5},
		
		{"Tabloid", PaperSize.PAPERSIZE_TABLOID},
		{"Ledger", PaperSize.PAPERSIZE_LEDGER},
		{"Halfletter", PaperSize.PAPERSIZE_HALFLETTER},
	 };
	
	/**
	 * 纵向打印
	 */
	public static final int PORTRAIT = 0;
	
	/**
	 * 横向打印
	 */
	public static final int LANDSCAPE = 1;
	
	/**
	 * 移动，本格
	 */
	public static final int CURRENT_CELLELEMENT = 0;
	
	/**
	 * 移动,本行
	 */
	public static final int CURRENT_ROW = 1;
	
	/**
	 * 移动,本列
	 */
	public static final int CURRENT_COLUMN = 2;
	/**
	 * 层计算标识
	 */
	public static final String LAYER_TAG = "@";
	/**
	 * 基本 表间关系或组关系中 父表字表关系中的父表字段标识
	 */
	public static final String DETAIL_TAG = "$";
	
	/**
	 * 表间关系或组关系中 父表字表关系中的父表列求和标识
	 */
	public static final String SUMMARY_TAG = "$$";

	/**
	 * 表间关系或组关系中 父表字表关系中的当表字表关系中的父表字段,标识
	 */
	public static final String CURRENT = "$$$";	
	
	/**
	 * 默认
	 */
	public static final int REPORTPAGE_DEFAULT = 0;
	
	/**
	 * 首页
	 */
	public static final int REPORTPAGE_FIRST = 1;
	
	/**
	 * 末页
	 */
	public static final int REPORTPAGE_LAST = 2;
	
	/**
	 * 奇数页
	 */
	public static final int REPORTPAGE_ODD = 3;
	
	/**
	 * 偶数页
	 */
	public static final int REPORTPAGE_EVEN = 4;
	
	/**
	 * 扩展方向DEFAULT
	 */
	public static final int MOVE_DIRECTION_DEFAULT = 0;
	
	/**
	 * 扩展方向向上
	 */
	public static final int MOVE_DIRECTION_UP = 1;
	
	/**
	 * 扩展方向向左
	 */
	public static final int MOVE_DIRECTION_LEFT = 2;
	
	/**
	 * 扩展方向向下
	 */
	public static final int MOVE_DIRECTION_DOWN = 3;
	
	/**
	 * 扩展方向向右
	 */
	public static final int MOVE_DIRECTION_RIGHT = 4;
	
	/**
	 * 自适应页面 NONE:不缩放
	 */
	public static final int AUTO_SHRINK_TO_FIT_NONE = 0;
	
	/**
	 * 自适应页面 水平缩放：调整所有的列，使得整个报表刚好能在Page里装下
	 */
	public static final int AUTO_SHRINK_TO_FIT_WIDTH = 2;
	
	/**
	 * 自适应页面 纵向缩放：调整所有的行，使得整个报表刚好能在Page里装下(空白页除外)
	 */
	public static final int AUTO_SHRINK_TO_FIT_HEIGHT = 1;
	
	/**
	 * 自适应页面 纵向,水平缩放：先纵向缩放，纵向放不下再横向缩放
	 */
	public static final int AUTO_SHRINK_TO_FIT_DEFAULT = 3;

	/**
	 * Private so that no instance is ever created; all members are static constants.
	 */
	private ReportConstants() {
	}
}
