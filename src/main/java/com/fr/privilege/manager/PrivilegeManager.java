/*
 * Holds the whole privilege configuration. It covers whether privileges are on, whether several
 * users may log in at once, the login and logout UI, and an ordered list of authentication
 * providers. It also maps each role name to the AuthorityAllocation whose view, form and write
 * entries TemplateAccessDealWith checks. readXML handles the element's attributes and each child
 * node. It also takes the older layout, where Organization, User and Role nodes describe an
 * embedded user store with per-role Privilege nodes. writeXML always emits the current layout, and
 * clone makes a copy that shares no provider or allocation objects with the original.
 */
package com.fr.privilege.manager;

import com.fr.base.FCloneable;
import com.fr.base.XMLFileManager;
import com.fr.base.XMLable;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.privilege.allocation.Allocation;
import com.fr.privilege.authority.Authority;
import com.fr.privilege.authority.AuthorityAllocation;
import com.fr.privilege.constants.PrivilegeFactory;
import com.fr.privilege.providers.AbstractAuthenticationProvider;
import com.fr.privilege.providers.AuthenticationProvider;
import com.fr.privilege.providers.dao.DaoAuthenticationProvider;
import com.fr.privilege.providers.embed.EmbedAuthenticationProvider;
import com.fr.privilege.ui.DefaultLoginoutUI;
import com.fr.privilege.ui.LoginoutUI;
import com.fr.privilege.user.embed.EmbeddedUserManager;
import com.fr.privilege.user.embed.Org;
import com.fr.privilege.user.embed.Person;
import com.fr.privilege.user.embed.Role;
import com.fr.privilege.user.services.DaoUserService;
import com.fr.privilege.user.services.EmbeddUserService;
import com.fr.privilege.user.services.UserService;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.io.xml.SynchronizedVersion;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 权限管理的主体类.
 * <p/>
 * 这个类是整个系统的权限配置,其中可以有多个AuthenticationProvider,
 * 譬如Dao类型或者Embed类型的Provider.
 * <p/>
 * 授权组是指一份allocation.
 * 这里重点的是AuthenticationProvider与allocationMap的相互合作问题.
 */
public class PrivilegeManager extends XMLFileManager implements Serializable, FCloneable {
    /**
     * Name of the element writeXML wraps the whole configuration in.
     */
    public static final String XML_TAG = "PrivilegeManager";
    // 是否启用权限
    private boolean enable = false;
    // 是否允许多用户同时登录FineReport
    private boolean multiLogin = true;
    /**
     * Starts as a DefaultLoginoutUI. FRSecurityDispatcher casts the stored value to
     * DefaultLoginoutUI, so any UI set here must be of that type once reportlet requests arrive.
     */
    private LoginoutUI loginoutUI = new DefaultLoginoutUI();

    // 用户认证与角色管理的主类
    private List authenticationProviderList = new ArrayList();

    // 角色名与授权组的映射
    private Map authorityAllocationMap = new HashMap();

    // 是否是旧格式的权限配置，由Organization, User, Role三个组件配置权限
    private boolean isBefore65= false;

    public PrivilegeManager() {

    }

    /**
     * 是否启用权限.
     *
     * @return 是否启用权限
     */
    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    /**
     * 是否可以多用户登录
     *
     * @return 能否多用户登录
     */
    public boolean isMultiLogin() {
        return multiLogin;
    }

    /**
     * 设置多用户登录
     *
     * @param multiLogin 能否多用户登录
     */
    public void setMultiLogin(boolean multiLogin) {
        this.multiLogin = multiLogin;
    }

    public LoginoutUI getLoginoutUI() {
        return this.loginoutUI;
    }

    /**
     * 设置登录登出UI.
     *
     * @param loginUI 登录登出UI.
     */
    public void setLoginoutUI(LoginoutUI loginUI) {
        this.loginoutUI = loginUI;
    }

    /**
     * 返回认证管理对象.
     * 这里的AuthenticatioProvider顺序为权重.
     * 0默认权重最高.
     *
     * @return 认证管理类, 下标越界时返回null.
     */
    public AuthenticationProvider getAuthenticationProvider(int index) {
        // Out-of-range indexes, including index 0 on an empty list, give null instead of throwing,
        // so callers asking for the first provider must handle an empty list.
        if (index < 0
                || index >= this.authenticationProviderList.size()) {
            return null;
        }

        return (AuthenticationProvider) this.authenticationProviderList.get(index);
    }

    public int getAuthenticationProviderCount() {
        return this.authenticationProviderList.size();
    }

    /**
     * 新建一个认证提供者.
     * 新建的认证提供者顺序.
     *
     * @param ap 认证提供者.
     */
    public void addAuthenticationProvider(AuthenticationProvider ap) {
        // Appended at the end, so it gets the lowest priority. Only index 0 is consulted by login,
        // listAllAuthorities and the legacy reader.
        this.authenticationProviderList.add(ap);
    }

    public void clearAuthenticationProvider() {
        this.authenticationProviderList.clear();
    }

    public void addAuthorityAllocation(AuthorityAllocation aa) {
        // Entries without an authority name are dropped silently; a second allocation for the same
        // role name replaces the first.
        if (aa == null
                || aa.getAuthority() == null
                || aa.getAuthority().getName() == null) {
            return;
        }

        this.authorityAllocationMap.put(aa.getAuthority().getName(), aa);
    }

    public AuthorityAllocation getAuthorityAllocation(String name) {
        // Returns null for a role without an allocation, and TemplateAccessDealWith then moves on
        // to the user's next role.
        return (AuthorityAllocation) this.authorityAllocationMap.get(name);
    }

    public void clearAuthorityAllocation() {
        this.authorityAllocationMap.clear();
    }

    public void clearAuthorityAllocation(String name) {
        this.authorityAllocationMap.remove(name);
    }

    public Iterator authorityAllocationIterator() {
        // Entries map role name to AuthorityAllocation in HashMap order, which is unspecified;
        // writeXML and clone both walk this iterator.
        return this.authorityAllocationMap.entrySet().iterator();
    }

    /**
     * 从默认的AuthenticationProvider中取出所有的authorities,
     * 只有AbstractAuthenticationProvider才能提供.
     *
     * @param isPerson 是否为人, true为人.
     * @return 所有能提供的authorities.
     */
    public Authority[] listAllAuthorities(boolean isPerson) {
        // Stays null, not an empty array, when provider 0 is missing, is not an
        // AbstractAuthenticationProvider, or has no user service.
        Authority[] auths = null;

        AuthenticationProvider provider = getAuthenticationProvider(0);
        if (provider instanceof AbstractAuthenticationProvider) {
            UserService service = ((AbstractAuthenticationProvider) provider).getUserService();

            if (service != null) {
                auths = service.listAuthorities(isPerson);
            }
        }

        return auths;
    }

    /**
     * XML 构造函数，将传进来的XMLableReader进行解析， 并将相应的数据同步到实例中.
     *
     * @param reader XML读取流程
     */
    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            String enableStr;
            if ((enableStr = reader.getAttr("enable")) != null) {
                // A missing attribute keeps the current value; Boolean.valueOf turns anything
                // other than "true", ignoring case, into false.
                this.setEnable(Boolean.valueOf(enableStr));
            }


            String multiLoginStr;
            if ((multiLoginStr = reader.getAttr("multiLogin")) != null) {
                this.setMultiLogin(Boolean.valueOf(multiLoginStr));
            }

            // Providers and allocations are cleared while the attributes are read, so the child
            // nodes read afterwards replace the old configuration instead of merging into it.
            this.clearAuthenticationProvider();
            this.clearAuthorityAllocation();
        }

        if (reader.isChildNode()) {
            String tagName = reader.getTagName();

            XMLable xmlable = null;
            if (tagName.equals("XMLVersion")) {
                String version;
                if ((version = reader.getElementValue()) != null) {
                    SynchronizedVersion.getSynchronizedVersion(Thread.currentThread()).setXmlVersionByString(version);
                }
            } else if ("DefaultLoginoutUI".equals(tagName)) {
                xmlable = new DefaultLoginoutUI();
                reader.readXMLObject(xmlable);

                this.setLoginoutUI((DefaultLoginoutUI) xmlable);
            }


            // Provider nodes are read polymorphically through ReportXMLUtils, and a result that is
            // not an AuthenticationProvider is discarded. The order of AP nodes becomes the
            // priority order.
            if ("AP".equals(tagName)) {
                xmlable = ReportXMLUtils.readXMLable(reader);

                if (xmlable instanceof AuthenticationProvider) {
                    this.addAuthenticationProvider((AuthenticationProvider) xmlable);
                }
            } else if ("AuthorityAllocation".equals(tagName)) {
                xmlable = new AuthorityAllocation();
                reader.readXMLObject(xmlable);
                this.addAuthorityAllocation((AuthorityAllocation) xmlable);
            }
        }
        // Runs on every call, so the legacy attributes and nodes are handled in the same pass as
        // the current ones.
        readXMLbefore65(reader);
    }

    /**
     * 兼容以前的PrivilegeManager的配置
     * @param reader XML读取流程
     */
    private void readXMLbefore65(XMLableReader reader){
        if (reader.isAttr()) {
            String enableStr;
            if ((enableStr = reader.getAttr("usePrivilege")) != null) {
                setEnable(Boolean.valueOf(enableStr));
                // Only the legacy usePrivilege attribute sets isBefore65, and only after that are
                // Organization, User and Role children handled.
                isBefore65=true;
            }
            if ((enableStr = reader.getAttr("supportMultiSignIn")) != null) {
                this.setMultiLogin(Boolean.valueOf(enableStr));
            }
        }
        if (reader.isChildNode() && isBefore65) {
            String tagName = reader.getTagName();
            XMLable xmlable = null;

            EmbeddedUserManager eum = null;
            // Legacy users go into the EmbeddedUserManager of provider 0, and an embedded provider
            // is created first when the list is empty. An existing provider 0 must be an
            // AbstractAuthenticationProvider whose service is an EmbeddUserService, or the casts
            // throw ClassCastException.
            AuthenticationProvider ap = getAuthenticationProvider(0);
            if(ap == null){
                eum = new EmbeddedUserManager();
                EmbeddUserService embeddUserService = new EmbeddUserService();
                embeddUserService.setEmbeddedUserManager(eum);
                addAuthenticationProvider(new EmbedAuthenticationProvider(embeddUserService));
            } else {
                eum = ((EmbeddUserService) ((AbstractAuthenticationProvider)ap).getUserService()).getEmbeddedUserManager();
            }

            if("Organization".equals(tagName)) {
                xmlable = PrivilegeFactory.newInstance().createOrganization();
                reader.readXMLObject(xmlable);
                eum.setOrg((Org) xmlable);
            } else if("User".equals(tagName)) {
                final Person person = PrivilegeFactory.newInstance().createUser();
                reader.readXMLObject(person);
                eum.addPerson(person);
            } else if("Role".equals(tagName)) {
                final Role role = PrivilegeFactory.newInstance().createRole();
                reader.readXMLObject(role);
                eum.addRole(role);

                // 角色下的Privilege节点转为该角色的授权组
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        if("Privilege".equals(reader.getTagName())){
                            Allocation privilege = new Allocation();
                            reader.readXMLObject(privilege);
                            addAuthorityAllocation(new AuthorityAllocation(new Authority(role.getName()), privilege));
                        }
                    }
                });
            }
        }
    }

    /**
     * 将自己对应的数据写入到XMLPrintWriter中，进行输出流的XML写入工作。
     *
     * @param writer XML文件输出流
     */
    public void writeXML(XMLPrintWriter writer) {
        // Only the current layout is written, so a configuration read in the legacy form comes
        // back with enable and multiLogin attributes, providers and allocations.
        writer.startTAG(XML_TAG)
                .attr("enable", this.enable)
                .attr("multiLogin", this.multiLogin);

        if (this.loginoutUI != null) {
            this.loginoutUI.writeXML(writer);
        }

        // Providers are written in list order, so their priority survives the next read.
        int len = this.getAuthenticationProviderCount();
        for (int i = 0; i < len; i++) {
            this.getAuthenticationProvider(i).writeXML(writer);
        }

        // Allocation order in the output follows HashMap iteration and is unspecified; null values
        // are skipped.
        Iterator it = this.authorityAllocationIterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            AuthorityAllocation aa = (AuthorityAllocation) entry.getValue();
            if (aa != null) {
                aa.writeXML(writer);
            }
        }

        writer.end();
    }

    /**
     * Round trip: builds a DAO provider with empty user and role configs plus three roles with
     * empty allocations, writes them to a file, reads the file into a new manager and prints its
     * provider 0.
     */
    public static void main(String[] args) {
        PrivilegeManager xbm = new PrivilegeManager();

        DaoAuthenticationProvider dap = new DaoAuthenticationProvider();
        DaoUserService dus = new DaoUserService();
        dap.setUserService(dus);

        DaoUserService.UserConfig uc = new DaoUserService.UserConfig();
        dus.setUserConfig(uc);

        DaoUserService.RoleConfig rc = new DaoUserService.RoleConfig();
        dus.setRoleConfig(rc);

        xbm.addAuthenticationProvider(dap);

        xbm.addAuthorityAllocation(new AuthorityAllocation(new Authority("role1"),
                new com.fr.privilege.allocation.Allocation()));

        xbm.addAuthorityAllocation(new AuthorityAllocation(new Authority("role2"),
                new com.fr.privilege.allocation.Allocation()));

        xbm.addAuthorityAllocation(new AuthorityAllocation(new Authority("role3"),
                new com.fr.privilege.allocation.Allocation()));

        try {
            OutputStream os = new FileOutputStream(new File("C:\\test.xml"));

            xbm.writeOutputStreamXML(os);
            os.close();

            System.out.println("Write Sucessfully.");
        } catch (Exception exp) {
            exp.printStackTrace();
        }

        PrivilegeManager xbm1 = new PrivilegeManager();

        try {
            xbm1.readXMLFile(new File("C:\\test.xml"));
            System.out.println(xbm1.getAuthenticationProvider(0));
            System.out.println("Read Successfully.");
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    public Object clone() throws CloneNotSupportedException {
        // super.clone copies only field references, so the UI, provider list and allocation map
        // are replaced below with copies; otherwise the clone and the original would share and
        // alter the same objects.
        PrivilegeManager clonePM = (PrivilegeManager) super.clone();

        if (this.loginoutUI != null) {
            clonePM.loginoutUI = (LoginoutUI) this.loginoutUI.clone();
        }

        List cloneList = new ArrayList();
        for (int i = 0; i < this.getAuthenticationProviderCount(); i++) {
            // Each provider is cloned in order, so index 0 stays the first priority in the copy.
            cloneList.add(this.getAuthenticationProvider(i).clone());
        }

        clonePM.authenticationProviderList = cloneList;

        Map cloneMap = new HashMap();
        Iterator it = this.authorityAllocationIterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            AuthorityAllocation aa = (AuthorityAllocation) entry.getValue();
            // Keys are Strings and are reused; each AuthorityAllocation value is cloned.
            cloneMap.put((String) entry.getKey(), (AuthorityAllocation) aa.clone());
        }

        clonePM.authorityAllocationMap = cloneMap;
        return clonePM;
    }
}
