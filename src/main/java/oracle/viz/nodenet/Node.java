/*
 * Holds one vertex of the network: a NodeType, a data id that peers use as a key, outgoing and
 * incoming link tables, and a lazily created attribute table, all in a five-slot Object array.
 * NodeNetUtil.addLinkedData fills the link tables and hasLink and getLink read them; this class
 * only stores and returns them.
 */
package oracle.viz.nodenet;

import java.util.Hashtable;

public class Node implements java.io.Serializable 
{
    /**
     * Slot layout: 0 links out, 1 links in, 2 data id, 3 node type, 4 attributes. Each link table
     * maps a LinkType to a Hashtable from the peer node's data id to the Link.
     */
    protected Object[] data = null;

    public Node()
    {
        data = new Object[5];
        data[0] = null;
        data[1] = null;
        data[2] = null;
        data[3] = null;
        data[4] = null;
    }
    public Node( Node n )
    {
        data = n.data.clone();
    }
    public Node( NodeType nType, Object dId )
    {
        data = new Object[5];
        data[0] = null;
        data[1] = null;
        data[2] = dId;
        data[3] = nType;
        data[4] = null;
    }
    
    Node getNode()
    {
       // Writes a trace line to standard output on every call.
       System.out.println("DSVIEW NODE ::getNode()");
       return this;
    }

    public NodeType getType()
    {
        return (NodeType)data[3];
    }

    public void setType( NodeType nType )
    {
        data[3] = nType;
    }

    public Object getDataId()
    {
        return data[2];
    }

    public void setDataId( Object dId )
    {
        data[2] = dId;
    }

    public Hashtable getLinksIn()
    {
        return (Hashtable)data[1];
    }

    public void setLinksIn( Hashtable linksIn )
    {
        data[1] = linksIn;
    }

    public Hashtable getLinksOut()
    {
        return (Hashtable)data[0];
    }

    public void setLinksOut( Hashtable linksOut )
    {
        data[0] = linksOut;
    }
    
    public void setAttribute( String key, Object value )
    {
        if( data[4] == null )
        {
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
    public void setAttributeHash( Hashtable attr )
    {
        data[4] = attr;
    }
    
}
