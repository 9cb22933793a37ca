package oracle.viz.topview.types;

/**
 * ContentType defines the various content descriptors that can be created for
 * a content
 * <br><br>
 *
 * Each contentType can create an instance of the corresponding ContentDesc.
 * The parent node and/or part index can be specified
 * <br><br>
 *
 * @see oracle.viz.topview.types.ContentDesc
 */
public class ContentType extends Attribute
  implements ContentDescFactory
{
 /**
  * Content type Label
  */
  private static final ContentDescFactory LABEL_FACTORY =
  new ContentDescFactory()
  {
   /**
    * @param nodeD The parent node
    * @return A LabelDesc corresponding to the parent node
    */
    public ContentDesc createInstance(NodeDesc nodeD)
    {
      return new NodeDesc.LabelDesc(nodeD);
    }

   /**
    * @param partIdx The index of the part in the parent node
    * @param nodeD The parent node
    * @return A LabelDesc corresponding to the part and parent node
    */
    public ContentDesc createInstance(int partIdx, NodeDesc nodeD)
    {
      return new NodeDesc.LabelDesc(partIdx, nodeD);
    }
  };
  /**
   * Types are compared by identity, so only these shared instances should be used; the constructor
   * is protected.
   */
  public static final ContentType LABEL =
    new ContentType("ContentType.LABEL", LABEL_FACTORY);


 /**
  * Content type Glyph
  */
  private static final ContentDescFactory GLYPH_FACTORY = new ContentDescFactory()
  {
    public ContentDesc createInstance(NodeDesc nodeD)
    {
      return new NodeDesc.GlyphDesc(nodeD);
    }

    public ContentDesc createInstance(int partIdx, NodeDesc nodeD)
    {
      return new NodeDesc.GlyphDesc(partIdx, nodeD);
    }
  };
  public static final ContentType GLYPH =
    new ContentType("ContentType.GLYPH", GLYPH_FACTORY);


  /**
   * Content type Image
   */
  private static final ContentDescFactory IMAGE_FACTORY = new ContentDescFactory()
  {
    public ContentDesc createInstance(NodeDesc nodeD)
    {
      return new NodeDesc.ImageDesc(nodeD);
    }

    public ContentDesc createInstance(int partIdx, NodeDesc nodeD)
    {
      return new NodeDesc.ImageDesc(partIdx, nodeD);
    }
  };
  public static final ContentType IMAGE =
    new ContentType("ContentType.IMAGE", IMAGE_FACTORY);

  /**
    * Content type Default, no ContentDescFactory associated
    */
  public static final ContentType DEFAULT = new ContentType(
    "ContentType.DEFAULT",
    null);

  /**
   * Empty content type, no ContentDescFactory associated
   */
  public static final ContentType EMPTY = new ContentType(
    "ContentType.EMPTY",
    null);

  protected ContentDescFactory factory = null;
  protected String key = null;
  protected boolean canCreateDesc = false;

  /**
   * Create a new ContentType
   * @param key String key
   * @param myContentDescFactory The ContentDescFactory to use in created
   * ContentDesc instances
   */
  protected ContentType(String key, ContentDescFactory myContentDescFactory)
  {
    this.key = key;
    this.factory = myContentDescFactory;
    // Fixed at construction, because the factory is never replaced inside this class.
    canCreateDesc = (factory != null);
  }

  /**
   * To determine if the Content Type can create a ContentDesc
   * @return true if a ContentDescFactory is associated, as for
   * {LABEL, GLYPH, IMAGE}
   */
  public boolean canCreateDesc()
  {
    return this.canCreateDesc;
  }

  /**
   * Create a ContentDesc for the corresponding type without a part
   * @param nodeD The parent node
   * @return The new ContentDesc instance corresponding to nodeD
   */
  public ContentDesc createInstance(NodeDesc nodeD)
  {
    // Callers should check canCreateDesc first, since a null factory throws here.
    return factory.createInstance(nodeD);
  }

  /**
   * Create a ContentDesc for the corresponding type and the given part
   * @param partIdx The index of the part in the parent node
   * @param nodeD The parent node
   * @return The new ContentDesc instance corresponding to partIdx and nodeD
   */
  public ContentDesc createInstance(int partIdx, NodeDesc nodeD)
  {
    return factory.createInstance(partIdx, nodeD);
  }

  /**
   * The key is returned as given, for example "ContentType.LABEL".
   */
  public String toString()
  {
    return key;
  }
}
