/*
 * Holds one directed edge of the node network: an id, a LinkType, its source and destination Node,
 * and an optional attribute table, all kept in a five-slot Object array. NodeNetUtil creates links
 * through the type-and-id constructor and fills in the endpoints in addLinkedData. The accessors
 * just read or write fixed slots.
 */
package oracle.viz.nodenet;

import java.util.Hashtable;

public class Link implements java.io.Serializable 
{
    /**
     * Slot layout: 0 link id, 1 destination node, 2 source node, 3 link type, 4 attribute
     * Hashtable, which is created lazily.
     */
    protected Object[] data = null;

    public Link()
    {
        data = new Object[5];
        data[0] = null;
        data[1] = null;
        data[2] = null;
        data[3] = null;
        data[4] = null;
    }
    public Link( Link l )
    {
        // Array clone is shallow, so the copy shares its endpoints, its type and its attribute
        // table with the original.
        data = l.data.clone();
    }
    public Link( LinkType lType, Object lId )
    {
        data = new Object[5];
        data[0] = lId;
        data[1] = null;
        data[2] = null;
        data[3] = lType;
        data[4] = null;
    }
    
    Link getLink()
    {
        return this;
    }

    public void setDestData( Node data )
    {
        this.data[1] = data;
    }
    public Node getDestData( )
    {
        return (Node)data[1];
    }

    public void setSrcData( Node data )
    {
        this.data[2] = data;
    }
    public Node getSrcData( )
    {
        return (Node)data[2];
    }

    public void setLinkId( Object lId )
    {
        data[0] = lId;
    }
    public Object getLinkId( )
    {
        return data[0];
    }

    public void setLinkType( LinkType lType )
    {
        data[3] = lType;
    }
    public LinkType getLinkType()
    {
        return (LinkType)data[3];
    }

    public void setAttribute( String key, Object value )
    {
        if( data[4] == null )
        {
            // The table is created on the first set; Hashtable.put throws NullPointerException on
            // a null key or value.
            data[4] = new Hashtable();
        }
        ((Hashtable)data[4]).put(key, value);
    }
    public Object getAttribute( String key )
    {
        if( data[4] != null )
        {
            return ((Hashtable)data[4]).get(key);
        }
        else
        {
            return null;
        }
    }  
    public void removeAttribute( String key )
    {
        if( data[4] != null )
        {
            ((Hashtable)data[4]).remove(key);
        } 
    }
    public Hashtable getAttributeHash( )
    {    
        return ((Hashtable)data[4]);
    }
    public void setAttributeHash( Hashtable linkAttr )
    {
        data[4] = linkAttr;
    }

}
