/*
 * Holds a user's login name, id, password, role, display name and privilege set in memory. The
 * object is either built empty for a new user or filled from a DbUser record, and
 * mergeIntoUserBackend writes it back. Privileges only matter for the User role: adding, removing
 * and checking them throws for any other role, and equals and hashCode leave them out for other
 * roles. The merge writes no privilege flags for SystemAdmin or Installer. A new user keeps the id
 * -1 until it has been stored, and the merge relies on that to leave the backend record number
 * alone.
 */
package com.melbezo.vaka.client.backend.data;

import com.melbezo.vaka.client.api.data.CurrentRoleDoesNotUsePrivilegesException;
import com.melbezo.vaka.client.api.data.User;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import pico.db.DbUser;
import pico.services.Session;

/**
 * A basic User-entity implementation.
 */
public class UserImpl extends ACObject implements User{

    /**
     * Stays null for a user built with the role constructor until setPassword is called;
     * mergeIntoUserBackend skips a null password, so the backend keeps the one it already stores.
     */
    String password;
    Roles role;
    /**
     * Only meaningful for Roles.User, but setRole does not clear it, so a user switched to another
     * role and back still has its earlier privileges.
     */
    HashSet<Privileges> privilegesSet;
    String displayName;
  
    /**
     * Creates a new user.
     * @param _role {@link Roles}
     * @param s
     */
    public UserImpl(Roles _role, Session s) {
        // -1 marks a user not yet stored; mergeIntoUserBackend sets no record number while the id
        // is still -1.
        super(-1,20,s);
        this.role = _role;
        privilegesSet = new HashSet<Privileges>(6);
        displayName = "";
    }
    
    /**
     * Creates a new user from an existing backend.
     * @param userBackend
     * @param s
     */
    public UserImpl(DbUser userBackend,Session s) {
        super(userBackend.getRecordNumber(),20,s);
        super.setName(userBackend.getLoginName());
        super.setId(userBackend.getRecordNumber());
        // Role and privileges come from the backend codes: each Privileges constant whose flag is
        // set in the record is added, so flags with no matching constant are dropped.
        this.role = Roles.create(userBackend.getRole());
        privilegesSet = new HashSet<Privileges>(); 
        for(Privileges privilege: Privileges.values()){
            if(userBackend.hasPrivilege(privilege.getFlag())){
                privilegesSet.add(privilege);
            }
        }
        this.password = userBackend.getPassword();
        this.displayName = userBackend.getDisplayName();
    }

    @Override
    public void addPrivilege(Privileges _privilege) {
        // The same guard appears in hasPrivilege and removePrivilege: for any role other than User
        // the call throws instead of being ignored.
        if(role != Roles.User) throw new CurrentRoleDoesNotUsePrivilegesException("Current role :" + role + ", does not need privileges.");
        // Adding a privilege the user already holds is an error, not a no-op.
        if(privilegesSet.contains(_privilege)) throw new IllegalArgumentException("User alread has privilege " + _privilege);
        privilegesSet.add(_privilege);
    }

    @Override
    public UserImpl clone(){
        // Built through the role constructor, so the id starts at -1 and is then overwritten with
        // this user's id below.
        UserImpl clone = new UserImpl(this.getRole(),getSession());
        // A new set, so changing the clone's privileges leaves this user's set unchanged.
        clone.privilegesSet = new HashSet<Privileges>(this.privilegesSet);
        clone.password = this.password;
        clone.setName(this.getName());
        clone.setId(this.getId());
        clone.setDisplayName(this.displayName);
        return clone;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (!(obj instanceof UserImpl)) return false;
        UserImpl other = (UserImpl) obj;
        if (password == null) {
            if (other.password != null) return false;
        } else if (!password.equals(other.password)) return false;
        if (role != other.role) return false;
        // Privilege sets are compared only for the User role, so two SystemAdmin users with
        // different leftover privileges are still equal.
        if(role == Roles.User){
            if (privilegesSet == null) {
                if (other.privilegesSet != null) return false;
            } else if (!privilegesSet.equals(other.privilegesSet)) return false;
        }
        // Login name and id take no part in equality; two users that differ only there are equal.
        if (!displayName.equals(other.displayName)) return false;
        return true;
    }

    public Collection<Privileges> getPrivileges(){
        // Returns the live set, so a caller can change it directly and bypass the role and
        // duplicate checks; listPrivileges returns a copy instead.
        return this.privilegesSet;
    }

    @Override
    public Roles getRole() {
        return this.role;
    }
    
    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Uses only fields that equals also compares (password, role, and privileges for User), so
        // equal users always get equal hashes; displayName is left out, which only causes more
        // collisions.
        result = prime * result + ((password == null) ? 0 : password.hashCode());
        // privileges only take part in equality for the User role
        if (role == Roles.User) {
            result = prime * result + ((privilegesSet == null) ? 0 : privilegesSet.hashCode());
        }
        result = prime * result + ((role == null) ? 0 : role.hashCode());
        return result;
    }

    @Override
    public boolean hasPrivilege(User.Privileges _privilege) {
        if(role != Roles.User) throw new CurrentRoleDoesNotUsePrivilegesException("Current role :" + role + ", does not need privileges.");
        return this.privilegesSet.contains(_privilege);
    }

    @Override
    public List<Privileges> listPrivileges() {
        return new ArrayList<Privileges>(privilegesSet);
    }

    /**
     * Fills the backend object with values from this user.
     * @param userBackend - the object to be filled into, 
     *  should preferablly be the same that was passed for the constructor.
     */
    public void mergeIntoUserBackend(DbUser userBackend){
        // A user that was never stored keeps id -1, and the backend's record number is then left
        // as it was.
        if(this.getId() != -1 ) userBackend.setRecordNumber(getId());
        userBackend.setLoginName(getName());
        userBackend.setRole(this.role.getValue());
        // Clears every privilege flag first, so privileges removed from this user also disappear
        // from the record.
        userBackend.setPrivileges(0);
        // SystemAdmin and Installer get no privilege flags at all, whatever the set holds; every
        // other role gets one flag per privilege in the set.
        if(this.role == Roles.SystemAdmin){
            userBackend.setRole(Roles.SystemAdmin.getValue());
        }else if(this.role == Roles.Installer){
            userBackend.setRole(Roles.Installer.getValue());
        }else{
            for(Privileges privi : Privileges.values()){
                if(privilegesSet.contains(privi))
                    userBackend.setPrivilege(privi.getFlag(),true);
            }
        }
        // A null password leaves the backend's stored password unchanged instead of erasing it.
        if(this.password != null){
            userBackend.setPassword(this.password);
        }
        userBackend.setDisplayName(this.displayName);
    }

    @Override
    public void removePrivilege(Privileges  _privilege) {
        if(role != Roles.User) throw new CurrentRoleDoesNotUsePrivilegesException("Current role :" + role + ", does not need privileges.");
        // Removing a privilege the user does not hold is an error, not a no-op.
        if(!privilegesSet.contains(_privilege)) throw new IllegalArgumentException("User does not have privilege " + _privilege);
        privilegesSet.remove(_privilege);
    }

    @Override
    public void setPassword(String _password) {
        this.password = _password;
    }

    @Override
    public void setRole(Roles _role) {
        this.role = _role;
    }

    /**
     * Changes the user's display name.
     */
    @Override
    public void setDisplayName(String displayName) {
       this.displayName = displayName;
    }

}
