package com.fr.privilege;

import com.fr.base.core.BaseCoreUtils;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.FRCoreContext;
import com.fr.base.core.RSADecode;
import org.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.privilege.authority.Authority;
import com.fr.util.Consts;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Keeps a lazily created list of Authority objects that can be added, read from and written to
 * XML, and cloned; neededAuthority hands them out only when the class-wide check in the static
 * block has set authorityAvailable.
 */
public abstract class AbstractPrivilege implements Privilege {
    /**
     * 是否已授权
     */
    private static boolean authorityAvailable = false;
    private static final long serialVersionUID = -4406366638087696364L;

    static {   //木有授权也不提示
        // Runs once when the class loads: the bytes from FRCoreContext are RSA-decoded into out,
        // and a decode failure is ignored, so parsing goes on with whatever out holds.
        byte[] b = FRCoreContext.getBytes();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            RSADecode.decode(b, out);
        } catch (Exception e) {
        }
        try {
            JSONObject jo = new JSONObject(new String(out.toByteArray(), "UTF-8"));
            // All four fields must be present and every test must pass: macaddress must match per
            // BaseCoreUtils, version must equal Consts.getVersion(), deadline must be strictly
            // later than the current time in milliseconds, and edition must be 0; any exception
            // leaves the flag false.
            if (jo.has("macaddress")
                    && BaseCoreUtils.matchMacAddress(jo.getString("macaddress"))
                    && jo.has("version")
                    && ComparatorUtils.equals(Consts.getVersion(),
                    jo.getString("version"))
                    && jo.has("deadline")
                    && jo.getLong("deadline")
                    > Calendar.getInstance().getTimeInMillis()
                    && jo.has("edition")
                    &&jo.getInt("edition")==0){
                authorityAvailable = true;
            }
        } catch (Exception e) {
        }
    }

    /**
     * 所有权限集合
     */
    private List authorityList = null;

    /**
     * 本功能模块需要用到的全部权限
     *
     * @return 授权数组
     */
    public Authority[] neededAuthority() {
        // Returns a fresh array of the list, or an empty array, never null, when the flag is false
        // or nothing was added; with two authorities added but the flag false, the result has
        // length 0.
        return authorityAvailable && authorityList != null ? (Authority[]) authorityList.toArray(new Authority[authorityList.size()]) : new Authority[0];
    }

    /**
     * 添加一个授权
     *
     * @param authority 授权
     */
    public void addAuthority(Authority authority) {
        if (authorityList == null) {
            // The list is made on the first add; duplicates and nulls are not checked.
            authorityList = new ArrayList<Authority>(3);
        }
        authorityList.add(authority);
    }

    /**
     * 返回授权个数
     *
     * @return 授权个数
     */
    public int getAuthorityCount() {
        return (authorityList == null) ? 0 : authorityList.size();
    }

    /**
     * 返回指定的授权
     *
     * @param index int 指定字段
     * @return 授权
     */
    public Authority getAuthority(int index) {
        // Out-of-range indexes, and any index while the list is null, give null instead of
        // throwing.
        if (index >= 0 && index < getAuthorityCount()) {
            return (Authority) authorityList.get(index);
        }
        return null;
    }

    /**
     * 清掉所有授权
     */
    public void clearAuthority() {
        if (authorityList != null) {
            authorityList.clear();
        }
        // Dropping the list makes getAuthorityCount return 0 and lets the next addAuthority create
        // a fresh one.
        authorityList = null;
    }

    /**
     * 状态读取
     *
     * @param reader 读取器
     */
    public void readXML(XMLableReader reader) {
        // At the attribute stage the held authorities are cleared, so authorities read from the
        // child nodes that follow replace the old ones rather than extend them.
        if (reader.isAttr()) {//属性标签节点
            clearAuthority();
        }
        if (reader.isChildNode()) {
            String tname = reader.getTagName();
            if ("Authority".equals(tname)) {
                String aname = null;
                // Only Authority children carrying a name attribute add an entry; other child tags
                // are ignored.
                if ((aname = reader.getAttr("name")) != null) {
                    addAuthority(new Authority(aname));
                }
            }
        }
    }

    /**
     * 状态输出
     *
     * @param writer 输出
     */
    public void writeXML(XMLPrintWriter writer) {
        int authCount = getAuthorityCount();
        for (int i = 0; i < authCount; i++) {
            // Each authority writes its own XML; no enclosing tag is written here.
            Authority c = (Authority) getAuthority(i);
            c.writeXML(writer);
        }
    }

    /**
     * clone
     *
     * @return object
     */
    public Object clone() throws CloneNotSupportedException {
        AbstractPrivilege cloned = (AbstractPrivilege) super.clone();

        // Object.clone leaves the copy pointing at the same list, so it is reset and refilled with
        // clones of each authority, keeping the two lists independent.
        cloned.authorityList = null;
        int authCount = getAuthorityCount();
        for (int i = 0; i < authCount; i++) {
            Authority c = (Authority) getAuthority(i);
            cloned.addAuthority((Authority) c.clone());
        }
        return cloned;
    }
}
