/*
 * Describes a kind of node: an id, a lazily created attribute table and an optional parent type,
 * kept in a three-slot Object array whose slot order differs from LinkType's. NodeNetUtil stores
 * each one under its id, and createNode looks it up by that id.
 */
package oracle.viz.nodenet;

import java.util.Hashtable;

public class NodeType 
{
    /**
     * Slot layout: 0 type id, 1 attribute Hashtable, 2 parent type, which is null for a root.
     */
    protected Object[] data = null;

    public NodeType( Object nodeTypeId, NodeType ntParent )
    {
        data = new Object[3];
        data[0] = nodeTypeId;
        data[2] = ntParent;
    }

    public void setDataTypeId( Object dTypeId )
    {
        data[0] = dTypeId;
    }
    public Object getDataTypeId( )
    {
        return data[0];
    }

    public void setAttribute( String key, Object value )
    {
        if( data[1] == null )
        {
            data[1] = new Hashtable();
        }
        ((Hashtable)data[1]).put(key, value);
    }
    public Object getAttribute( String key )
    {
        if( data[1] != null )
        {
            return ((Hashtable)data[1]).get(key);
        }
        else
        {
            return null;
        }
    }  
    public void removeAttribute( String key )
    {
        if( data[1] != null )
        {
            ((Hashtable)data[1]).remove(key);
        } 
    }
    public Hashtable getAttributeHash( )
    {     
        return ((Hashtable)data[1]) ;
    }
    public void setAttributeHash( Hashtable dataTypeAttr )
    {
        data[1] = dataTypeAttr;
    }
    
    public NodeType getParent( )
    {
        return ((NodeType)data[2]);
    }

}
