package com.fr.privilege;

import com.fr.base.XMLable;
import com.fr.privilege.authority.Authority;

/**
 * Contract for modules that report the Authority objects they need and persist through XML.
 */
public interface Privilege extends XMLable {
    /**
     * 需要的授权
     *
     * @return 授权组
     */
    Authority[] neededAuthority();
}
