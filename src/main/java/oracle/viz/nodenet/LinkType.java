/*
 * Describes a kind of link: an id, an optional parent type that forms a hierarchy, and a lazily
 * created attribute table, kept in a three-slot Object array. It does not override equals or
 * hashCode, so Node's link tables, which use LinkType as a key, match only the same instance.
 */
package oracle.viz.nodenet;

import java.util.Hashtable;

public class LinkType implements java.io.Serializable 
{
    protected Object[] data = null;

    public LinkType( Object linkTypeId, LinkType ltParent )
    {
        data = new Object[3];
        data[0] = linkTypeId;
        data[1] = ltParent; 
    }

    public void setLinkTypeId( Object lTypeId )
    {
        data[0] = lTypeId;
    }
    public Object getLinkTypeId( )
    {
        return data[0];
    }

    public void setAttribute( String key, Object value )
    {
        if( data[2] == null )
        {
            // Created on the first set; Hashtable.put throws NullPointerException on a null key or
            // value.
            data[2] = new Hashtable();
        }
        ((Hashtable)data[2]).put(key, value);
    }
    public Object getAttribute( String key )
    {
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
        if( data[2] != null )
        {
            ((Hashtable)data[2]).remove(key);
        } 
    }
    public Hashtable getAttributeHash( )
    {     
        return ((Hashtable)data[2]);
    }
    public void setAttributeHash( Hashtable linkTypeAttr )
    {
        data[2] = linkTypeAttr;
    }
    
    /**
     * Null for a root type.
     */
    public LinkType getParent( )
    {     
        return ((LinkType)data[1]);
    }
    
}
