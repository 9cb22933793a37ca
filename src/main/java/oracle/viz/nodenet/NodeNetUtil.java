/*
 * Keeps in-memory registries of node types, link types, link groups, nodes and links, each a
 * Hashtable keyed by id, and wires nodes together. Types must be created first, because createNode
 * and createLink look up their type by id and return null when it is absent. addLinkedData then
 * records a link in the source node's outgoing table and in the destination's incoming table, and
 * hasLink and getLink search those tables from either side.
 */
package oracle.viz.nodenet;

import java.util.Hashtable;

public class NodeNetUtil 
{
    /**
     * Registries keyed by the id passed at creation; creating again with an equal id replaces the
     * earlier entry, and a null id makes Hashtable.put throw.
     */
    Hashtable dtTypeInfo = new Hashtable();
    Hashtable lkTypeInfo = new Hashtable();
    Hashtable lkGroupLinkInfo = new Hashtable();

    Hashtable nodesInMem = new Hashtable();
    /**
     * linksInMem holds every link made by createLink, keyed by link id; addLinkedData does not add
     * to it.
     */
    Hashtable linksInMem = new Hashtable();

    public NodeNetUtil()
    {
    }
    
    public Node   getNode( Object nId )
    {
        return (Node)nodesInMem.get(nId);
    }
    
    public Link   getLink( Object lId )
    {
        return (Link)linksInMem.get(lId);
    }
    public NodeType    getNodeType( Object dTypeId )
    {
        return (NodeType)dtTypeInfo.get(dTypeId);
    }
    public LinkType    getLinkType( Object lTypeId )
    {
        return (LinkType)lkTypeInfo.get(lTypeId);
    }
    public LinkGroup   getLinkGroup( Object lGroupId )
    {
        return (LinkGroup)lkGroupLinkInfo.get(lGroupId);
    }

    /* creation methods for node types */
    public NodeType createNodeType( NodeType nt, Object dTypeId )
    {
       NodeType l_dType = new NodeType( dTypeId, nt );
       dtTypeInfo.put( l_dType.getDataTypeId(), l_dType );
       return l_dType;
    }
   
    public NodeType createNodeType( Object dTypeId )
    {
       NodeType l_dType = new NodeType( dTypeId, null );
       dtTypeInfo.put( l_dType.getDataTypeId(), l_dType );
       return l_dType;
    }

    /* creation methods for link groups,types */
   
    public LinkGroup createLinkGroup( Object linkGroupId )
    {
        LinkGroup l_linkGroup = new LinkGroup(linkGroupId);
        lkGroupLinkInfo.put( l_linkGroup.getLinkGroupId(), l_linkGroup );
        return l_linkGroup;
    }

    public LinkType createLinkType( Object lTypeId )
    {
       LinkType l_linkType = new LinkType(lTypeId,null);
       lkTypeInfo.put( l_linkType.getLinkTypeId(), l_linkType );
       return l_linkType;
    }

    public LinkType createLinkType( Object pltId, Object lTypeId )
    {
       LinkType l_linkType = null;
       // An unknown parent id also gives a null parent, so the new type becomes a root, just as
       // when pltId is null.
       if( pltId == null )
	   l_linkType = new LinkType( lTypeId, null ); 
       else
	   l_linkType = new LinkType( lTypeId, (LinkType)lkTypeInfo.get(pltId) );
       lkTypeInfo.put( l_linkType.getLinkTypeId(), l_linkType );
       return l_linkType;
    }

    /* node/link creation methods */
   
    public Node createNode( Object dtypeId, Object dId )
    {
       Node l_data = null;
       NodeType l_dataType = (NodeType)dtTypeInfo.get(dtypeId);
       if( l_dataType != null ) 
       { 
           l_data = new Node( l_dataType, dId );
           // Hashtable rejects null values, so only known types are stored
           nodesInMem.put(dId,l_data);
       }
       return l_data;
    }

    public Link createLink( Object ltypeId, Object lId )
    {
        Link l_link = null;
        LinkType l_linkType = (LinkType)lkTypeInfo.get(ltypeId);
        if( l_linkType != null )
        {
            l_link = new Link( l_linkType , lId );
            // The endpoints stay null until addLinkedData is called for this link.
            linksInMem.put(lId, l_link);
        }
        return l_link;
    }
   

    public void addLinkedData( Link l, Node srcData, Node destData )
    {
   
        Node sData = null;
        Node dData = null;
        Link link = null; 
        
        // The three class-name checks take the arguments only when their runtime class is exactly
        // Node or Link; the references used below rely on that.
        if( srcData.getClass().getName().equals("oracle.viz.nodenet.Node") )
        {
            sData = srcData;
        }
        if( destData.getClass().getName().equals("oracle.viz.nodenet.Node") )
        {
            dData = destData;
        }
        if( l.getClass().getName().equals("oracle.viz.nodenet.Link") )
        {
            link = l;
        }
        Hashtable l_h = null;
        link.setSrcData( sData );
        link.setDestData( dData );
        
        if( link.getSrcData().getLinksOut() == null )
        {
            link.getSrcData().setLinksOut( new Hashtable() );
        }
        if( link.getSrcData().getLinksOut().get( link.getLinkType() ) == null )
        {
            link.getSrcData().getLinksOut().put( link.getLinkType(), new Hashtable() );
        }
        l_h = (Hashtable)link.getSrcData().getLinksOut().get( link.getLinkType() );
        // Outgoing entry: linksOut[type][destination data id] = link. For A (id a) linked to B (id
        // b) by type T, A's table gets T -> {b: link} and B's incoming table gets T -> {a: link};
        // a second link of type T between the same pair replaces the first.
        l_h.put(dData.getDataId(),link);
        
        if( link.getDestData().getLinksIn() == null )
        {
            link.getDestData().setLinksIn( new Hashtable() );
        }
        if( link.getDestData().getLinksIn().get( link.getLinkType() ) == null )
        {
            link.getDestData().getLinksIn().put( link.getLinkType(), new Hashtable() );
        }   
        l_h = (Hashtable)link.getDestData().getLinksIn().get( link.getLinkType() );
        l_h.put(sData.getDataId(),link);
   }

    public boolean hasLink( Node n, LinkType lt, Object dataId, boolean in )
    {
        Node node = null;
        LinkType linkType = null;
        if( n.getClass().getName().equals("oracle.viz.nodenet.Node") )
        {
            node = n;
        }
        if( lt.getClass().getName().equals("oracle.viz.nodenet.LinkType") )
        {
            linkType = lt;
        }
        Hashtable ht = null;
        // When in is true the search uses incoming links, and dataId is the source node's id;
        // otherwise it uses outgoing links, and dataId is the destination's id.
        if( in )
        {
            ht = node.getLinksIn();
        }
        else
        {
            ht = node.getLinksOut(); 
        }
        // Returns false when the node has no table for that direction, none for this link type, or
        // no entry for dataId; the type level matches only the LinkType instance that was passed
        // to addLinkedData.
        if( ht == null )
        {
            return false;
        }
        else 
        {
            if ( ht.get(linkType)==null )
                return false;
            else 
            {
                ht = (Hashtable)ht.get(linkType);
                if( ht.get(dataId) == null )
                    return false;
                else 
                    return true;
            }
        }
    }

    public Link getLink( Node n, LinkType lt, Object dataId, boolean in )
    {
        Node node = null;
        LinkType linkType = null;
        if( n.getClass().getName().equals("oracle.viz.nodenet.Node") )
        {
            node = n;
        }
        if( lt.getClass().getName().equals("oracle.viz.nodenet.LinkType") )
        {
            linkType = lt;
        }
        Hashtable ht = null;
        if( in )
        {
            ht = node.getLinksIn();
        }
        else
        {
            ht = node.getLinksOut(); 
        }
        // Same three-level lookup as hasLink, returning null wherever hasLink returns false.
        if( ht == null )
        {
            return null;
        }
        else 
        {
            if ( ht.get(linkType)==null )
                return null;
            else 
            {
                ht = (Hashtable)ht.get(linkType);
                if( ht.get(dataId) == null )
                    return null;
                else 
                    return (Link)ht.get(dataId);
            }
        }
    }

    public Hashtable getAllNodes( )
    {
        // Returns the live registry, so changes made through it alter this object's nodes.
        return nodesInMem;
    }

}
