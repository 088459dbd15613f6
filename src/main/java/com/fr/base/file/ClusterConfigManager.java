package com.fr.base.file;

import com.fr.base.FRContext;
import com.fr.base.StringUtils;
import com.fr.base.XMLFileManager;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.io.xml.SynchronizedVersion;
import com.fr.web.cluster.ClusterService;
import com.fr.web.cluster.ClusterUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;

public class ClusterConfigManager extends XMLFileManager {
	
	private boolean isInit = false;
	
	private String localIp = null;

	private String localPort = null;
	
	private boolean useCluster = false;
	
	private List serviceList = new ArrayList();

	private ClusterService selfService = null;
	
	public void initClusterServiceConfig(HttpServletRequest request) {
		if(!isInit){
			for(int i = 0; i < serviceList.size(); i++){
				if(((ClusterService)serviceList.get(i)).isSelf()){
					selfService = (ClusterService)serviceList.get(i);
				}
			}
			
			if(selfService == null) {	
				try {
				    localIp = ClusterUtil.getLocalIP().trim();
				} catch (Exception e) {
				    FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
				}
				 
				localPort = String.valueOf(request.getLocalPort()).trim();
				
				
				//找到自身服务，记录下来 
				if(StringUtils.isNotEmpty(localIp) && StringUtils.isNotEmpty(localPort)) {
					for(int i = 0; i < serviceList.size(); i++){
						ClusterService service = (ClusterService)serviceList.get(i);
						if(localIp.equals(service.getIp()) 
								&& localPort.equals(service.getPort())){
							selfService = service;
						}
					}
				}
			}		    
			isInit = true;	
		}		
	}
	
	public String getLocalIp() {
		return localIp;
	}

	public String getLocalPort() {
		return localPort;
	}
	
	/**
	 * 获取自身服务
	 */
	public ClusterService getSelfService(){
		return selfService;
	}
	
	
	/**
	 * 从服务列表中排除自身服务，获得其他服务
	 */
	public List getOtherServices(){
		List list = new ArrayList();
		for(int i = 0; i < serviceList.size(); i++){			
			if(selfService == null || !selfService.equals(serviceList.get(i))){
				list.add(serviceList.get(i));
			}
		}
		return list;
	}
	
	/**
	 * 根据服务名查找服务
	 * 找不到则返回null
	 * 
	 * @param serviceName
	 * @return
	 */
	public ClusterService getService(String serviceName){
		if(serviceName == null){
			return null;
		}

		for(int i = 0;i < serviceList.size();i++){
			if(serviceName.equals(((ClusterService)serviceList.get(i)).getServiceName())){
				return (ClusterService)serviceList.get(i);
			}
		}
		return null;
	}

    public void readXML(XMLableReader reader) {
    	if (reader.isAttr()){
    		if(serviceList ==null ){
    			serviceList = new ArrayList();
    		}else {
    			// 重新读配置时，清空以前所有信息
    			serviceList.clear();
    		}
    		
            String temp;
    		//集群
    	   	if ((temp =reader.getAttr("useCluster") ) != null ){
        		setUseCluster(Boolean.valueOf(temp).booleanValue()); 
        	}
     	}
        
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (tagName.equals("XMLVersion")) {
                String xmlVersion = reader.getElementValue();
                if (xmlVersion != null) {
                    SynchronizedVersion.getSynchronizedVersion(Thread.currentThread())
                            .setXmlVersionByString(xmlVersion);
                }
            } else if ("ClusterService".equals(tagName)) {
                ClusterService ce = new ClusterService();
                reader.readXMLObject(ce);
                serviceList.add(ce);
            }   
        }
    }

    public void writeXML(XMLPrintWriter writer) {
    	writer.startTAG("ClusterConfig")
		.attr("useCluster",useCluster);
       
        for (int i =0;i< serviceList.size();i++){
             ((ClusterService) serviceList.get(i)).writeXML(writer);
        }
        
        writer.end();
    }


	public boolean isUseCluster() {
		return useCluster;
	}

	public void setUseCluster(boolean useCluster) {
		this.useCluster = useCluster;
	}
}
