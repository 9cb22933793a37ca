/*
 * Groups LinkType objects under a group id, keyed by each type's id, and carries its own attribute
 * table, all in a three-slot Object array. Every constructor and method writes a "LinkGroup
 * deprecated" line naming the call to standard output, alongside doing its work. NodeNetUtil
 * registers groups by id in createLinkGroup and returns them from getLinkGroup.
 */
package oracle.viz.nodenet;

import java.util.Enumeration;
import java.util.Hashtable;

public class LinkGroup 
{
    /**
     * Slot layout: 0 group id, 1 Hashtable of LinkType by type id, 2 attribute Hashtable; slots 1
     * and 2 are created on the first add or set.
     */
    protected Object[] data = null;

    public LinkGroup()
    {
        data = new Object[3];
        data[0] = null;
        data[1] = null;
        data[2] = null;
        System.out.println("LinkGroup deprecated - LinkGroup()"); 
    }
    public LinkGroup( LinkGroup lg )
    {
        // Shallow array clone: the copy shares the type and attribute tables, so a type added
        // through one group is visible in the other.
        data = lg.data.clone();
        System.out.println("LinkGroup deprecated - LinkGroup(LinkGroup)"); 
    }
    public LinkGroup( Object lGroupId )
    {
        data = new Object[3];
        data[0] = lGroupId;
        data[1] = null;
        data[2] = null;
        System.out.println("LinkGroup deprecated - LinkGroup(Object)"); 
    }
    
    /**
     * Despite its name, this returns the group itself; the overload that takes an id is the one
     * that looks up a member type.
     */
    LinkGroup getLinkType()
    {
        System.out.println("LinkGroup deprecated - getLinkType()"); 
        return this;
    }

    public void setLinkGroupId( Object lGroupId )
    {
        data[0] = lGroupId;
        System.out.println("LinkGroup deprecated - setLinkGroupId(Object)"); 
    }
    public Object getLinkGroupId( )
    {
        System.out.println("LinkGroup deprecated - getLinkGroupId()"); 
        return data[0];
    }
    public Hashtable getLinkTypeHash( )
    {    
        System.out.println("LinkGroup deprecated - getLinkTypeHash()"); 
        return (Hashtable)data[1];
    }
    public void setLinkTypeHash( Hashtable linkTypes )
    {
        System.out.println("LinkGroup deprecated - setLinkTypeHash(Hashtable)"); 
        data[1] = linkTypes;
    }
    public void addLinkType( LinkType linkType )
    {
        if( data[1] == null )
        {
            data[1] = new Hashtable();
        }
        ((Hashtable)data[1]).put(linkType.getLinkTypeId(), linkType);
        System.out.println("LinkGroup deprecated - addLinkType(LinkType)"); 
    }
    public LinkType getLinkType( Object linkTypeId )
    {
        System.out.println("LinkGroup deprecated - getLinkType(Object)"); 
        if( data[1] == null )
        {
            return null;
        }
        else
        {
            return (LinkType)((Hashtable)data[1]).get(linkTypeId);
        }
    }
    public Enumeration getLinkTypes( )
    {
        System.out.println("LinkGroup deprecated - getLinkTypes()"); 
        if( data[1] == null )
        {
            // Returns null rather than an empty enumeration when no type has been added, so
            // callers must check before iterating.
            return null;
        }
        else
        {
            return ((Hashtable)data[1]).elements();
        }
    }

    public void setAttribute( String key, Object value )
    {
        System.out.println("LinkGroup deprecated - setAttribute()"); 
        if( data[2] == null )
        {
            data[2] = new Hashtable();
        }
        ((Hashtable)data[2]).put(key, value);
    }
    public Object getAttribute( String key )
    {
        System.out.println("LinkGroup deprecated - getAttribute()"); 
        if( data[2] != null )
        {
            return ((Hashtable)data[2]).get(key);
        }
        else
        {
            return null;
        }
    }  
    public void removeAttribute( String key )
    {
        System.out.println("LinkGroup deprecated - removeaAttribute()"); 
        if( data[2] != null )
        {
            ((Hashtable)data[2]).remove(key);
        } 
    }
    public Hashtable getAttributeHash( )
    {
        System.out.println("LinkGroup deprecated - getAttributeHash()"); 
        return ((Hashtable)data[2]);
    }
    public void setAttributeHash( Hashtable linkGroupAttr )
    {
        System.out.println("LinkGroup deprecated - setAttributeHash()"); 
        data[2] = linkGroupAttr;
    }
}
