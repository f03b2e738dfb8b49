package com.melbezo.vaka.client.backend.data;

import com.melbezo.vaka.client.api.data.PersonInfo;
import com.melbezo.vaka.client.api.data.SecurityToken;

import java.util.ArrayList;
import java.util.List;

import pico.services.Session;

/**
 *
 * Holds a person's name and its security tokens.
 */
public class PersonInfoImpl extends ACObject implements PersonInfo {

    /**
     * Holds the person's additional tokens; the main record's token is kept apart.
     */
    private final ArrayList<SecurityToken> securityTokens;
    private final SecurityToken mainSecurityToken;

    public PersonInfoImpl(int id, SecurityTokenImpl securityToken, boolean mainRecord, String name, Session s) {
        super(id, 32, s);

        securityTokens = new ArrayList<SecurityToken>();

        if (mainRecord) {
            mainSecurityToken = securityToken;
            this.setName(name);
        } else {
            securityTokens.add(securityToken);
            this.mainSecurityToken = null;
        }
    }

    public PersonInfoImpl(int id, PersonInfo personInfo, SecurityToken securityToken, boolean mainRecord, String name, Session s) {

        super(id, 32, s);
        // The list is shared with personInfo, which must be a PersonInfoImpl. An appended token
        // also appears in personInfo's list.
        securityTokens = ((PersonInfoImpl)personInfo).securityTokens;

        if (mainRecord) {
            mainSecurityToken = securityToken;
            this.setName(name);
        } else {
            securityTokens.add(securityToken);
            // A non-main record keeps the main token and name already collected in personInfo.
            mainSecurityToken = personInfo.getMainSecurityToken();
            this.setName(personInfo.getName());
        }
    }
    public List<SecurityToken> getAdditionalSecurityTokens()
    {
        // The internal list is returned; it holds the additional tokens only.
        return securityTokens ;
    }
    public SecurityToken getMainSecurityToken()
    {
         return mainSecurityToken ;
    }
}
