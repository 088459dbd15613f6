/*
 * Keeps a list of parameter maps and a parallel list of template file names, paired by position,
 * so that a set of parameter values can be mapped back to the template saved for it.
 * getTemplateFileName compares a given map with each saved map on the parameter names taken from
 * the first saved map, and returns the paired name. writeXML and readXML store both lists as XML
 * and rebuild them, with map keys read back as strings.
 */
package com.fr.web.schedule.core;

import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.util.ListMap;
import com.fr.base.xml.XMLFileReader;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.util.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 此类加入对Map存储的支持,采用ListMap
 * 
 */
public class ViewScheduleSavedInfo implements Serializable, Cloneable,
		XMLWriter, XMLFileReader, XMLReadable {
	// 内部会保存此类参数信息对应模板名字
	private List mapList = new ArrayList();
	private List templateFileNameList = new ArrayList();
	public ViewScheduleSavedInfo() {
		
	}
	
	/**
	 * addParameter , 将Map参数加入
	 * 
	 * @param savedInfoMap
	 * @param templateFileName
	 */
	public void addMapTemplateFileName(Map savedInfoMap, String templateFileName){
		// Adding both or neither keeps the two lists the same length, so index i of one still
		// pairs with index i of the other.
		if(savedInfoMap == null || templateFileName == null){
			return;
		}
		mapList.add(savedInfoMap);
		templateFileNameList.add(templateFileName);
	}
	
	/**
	 * 判断是否已经有此模板文件
	 * @param templateFileName
	 * @return
	 */
	public boolean containTemplateFileName(String templateFileName){
		return templateFileNameList.contains(templateFileName);
	}
	
	
	/**
	 * getTemplateFileName, 根据参数Map找到匹配的模板名字 参数全部匹配才行
	 * 
	 * @param templateParaMap
	 */
	public String getTemplateFileName(Map templateParaMap) {
		// Only the names in the first saved map are compared, and extra keys in templateParaMap
		// are ignored. With saved maps {area=N} and {area=S} and input {area=S, year=1}, the first
		// map fails and the second map's name is returned. No match gives the empty string.
		String[] paraNames = getParameterNames();
		// 查找匹配的属性值
		for (int i = 0, size = mapList.size(); i < size; i++) {
			Map savedMap = (Map)mapList.get(i);
			boolean correct = true;
			for (int j = 0; j < paraNames.length; j++) {
				Object obj = savedMap.get(paraNames[j]);
				Object alObj = templateParaMap.get(paraNames[j]);
				if (!ComparatorUtils.equals(obj, alObj)) {
					correct = false;
					break;
				}
			}
			if (correct == true) {
				// 这个就是对应的模板名字
				return (String)templateFileNameList.get(i);
			}
		}
		return "";
	}

	
	
	
	/**
	 * 返回所有参数名字
	 * 
	 * @return 所有参数名字
	 */
	public String[] getParameterNames() {
		List nameList = new ArrayList();
		for (int i = 0, size = mapList.size(); i < size; i++) {
			Map savedMap = (Map)mapList.get(i);
			for (Iterator iter = savedMap.keySet().iterator(); iter.hasNext();) {
				nameList.add("" + iter.next());
			}
			// The loop stops after the first map, so only that map's keys are returned.
			break;
		}
		String[] nameArray = new String[nameList.size()];
		nameList.toArray(nameArray);
		return nameArray;
	}

	/**
	 * 获取参数表达式典型值
	 * 
	 * @param name
	 */
	public Object[] getParameterValues(String name) {
		List values = new ArrayList();
		for (int i = 0, size = mapList.size(); i < size; i++) {
			// One entry per saved map, in list order, with null where a map lacks the name.
			values.add(((Map) this.mapList.get(i)).get(name));
		}

		Object[] valueArray = new Object[values.size()];
		values.toArray(valueArray);
		return valueArray;
	}
	
	/**
	 * 读取XML文件
	 * 
	 * @param reader
	 */
	public void readXML(XMLableReader reader) {
		if (reader.isChildNode()) {
			String tag = reader.getTagName();
			if("Map".equals(tag)){
				final ListMap map = new ListMap();
				// The map is added before its entries are read, so the nested readers fill it in
				// place.
				mapList.add(map);
				reader.readXMLObject(new XMLReadable(){
					public void readXML(XMLableReader mapReader) {
						if(mapReader.isChildNode()){
							String tag = mapReader.getTagName();
							if("MapKV".equals(tag)){
								String key = mapReader.getAttr("key");
								// A MapKV element without a key attribute is skipped.
								if(key == null){
									return;
								}
								
								final Object keyObj = key;
								mapReader.readXMLObject(new XMLReadable(){
									public void readXML(XMLableReader objReader) {
										if(objReader.isChildNode()){
											String tag = objReader.getTagName();
											if("O".equals(tag)){
												Object obj = ReportXMLUtils.readObject(objReader);
												map.put(keyObj, obj);
											}
										}
									}
								});
							}
						}
					}
				});
			}else if("TemplateFileName".equals(tag)){
				String text = reader.getElementValue();
				if(text != null){
					// Names are appended in file order, so the pairing with maps depends on Map
					// and TemplateFileName elements appearing in matching order.
					templateFileNameList.add(text);
				}
			}
		}
	}
	
	/**
	 * 产生实体
	 * 
	 * @param reader
	 * @return
	 */
	public Object readFileContent(XMLableReader reader) {
		ViewScheduleSavedInfo vsmap = new ViewScheduleSavedInfo();
		// The reader fills a new instance, not this one.
		reader.readXMLObject(vsmap);
		return vsmap;
	}

	/**
	 * 发现错误立即处理
	 */
	public Object errorHandler() {
		return new ViewScheduleSavedInfo();
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG("ViewScheduleSavedInfo");
		for(int i=0;i<mapList.size();i++){
			Map map = (Map)mapList.get(i);
			writer.startTAG("Map");
			for(Iterator iterator = map.keySet().iterator();iterator.hasNext();){
				Object key = iterator.next();
				Object value = map.get(key);
				
				//write kv
				writer.startTAG("MapKV").attr("key", Utils.objectToString(key));
				ReportXMLUtils.writeObject(writer, value);
				writer.end();
			}
			writer.end();
		}

		// Names come after all Map elements, in the same order as the maps they pair with.
		for(int i=0;i<templateFileNameList.size();i++){
			String fileName = (String)templateFileNameList.get(i);
			writer.startTAG("TemplateFileName").textNode(fileName).end();
		}
		writer.end();
	}

	/**
	 * clone
	 * 
	 * @return clone的对象
	 */
	public Object clone() throws CloneNotSupportedException {
		// Object.clone copies fields only, so the clone shares both lists with this instance.
		ViewScheduleSavedInfo newMap = (ViewScheduleSavedInfo) super.clone();
		return newMap;
	}

}
