package oracle.viz.topview.types;

/**
 * ContentDescFactory
 * Defines the instance creation methods for ContentDesc, which depended on the
 * element index.
 * <br><br>
 *
 * The node text content is an array of elements.  A different ContentDesc
 * instance can be assigned to each element.  The elements can have
 * different characteristics for different content objects.
 * <br><br>
 *
 * Implementers of ContentDescFactory should use a "singleton" approach and
 * enforce only a single instance of each ContentDescFactory type.
 * <br><br>
 *
 * @see oracle.viz.topview.types.ContentDesc
 */
public interface ContentDescFactory
{
 /**
  * create a new instance of a contentDesc corresponding to this
  * contentFactory
  *
  * @param nodeD  the parent node descriptor that this content goes into
  * @return ContentDesc - the new instance of ContentDesc
  * @see oracle.viz.topview.types.ContentDesc
  */
  ContentDesc createInstance(NodeDesc nodeD);

 /**
  * create a new instance of a content element corresponding to this
  * elementFactory
  *
  * @param partIdx  the element index within the content
  * @param nodeD  the parent node descriptor that this content goes into
  * @return ContentDesc the new instance of ContentDesc
  * @see oracle.viz.topview.types.ContentDesc
  */
  ContentDesc createInstance(int partIdx, NodeDesc nodeD);
}
