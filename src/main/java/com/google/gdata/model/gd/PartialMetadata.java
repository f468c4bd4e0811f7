package com.google.gdata.model.gd;

import com.google.gdata.model.Element;
import com.google.gdata.model.ElementKey;
import com.google.gdata.model.ElementMetadata;
import com.google.gdata.model.ForwardingElementMetadata;
import com.google.gdata.model.MetadataContext;
import com.google.gdata.model.MetadataRegistry;

/**
 * Metadata of a {@link Partial} that wraps the root element of a full parse: the partial
 * response then reads as a gd:partial element whose one child is that root.
 */
public class PartialMetadata extends ForwardingElementMetadata<Void, Partial> {
  private final ElementMetadata<?, ?> root;
  private final ElementMetadata<Void, Partial> partial;

  /** @param root metadata of the element the Partial holds */
  public PartialMetadata(ElementMetadata<?, ?> root) {
    this.root = root;
    MetadataRegistry registry = new MetadataRegistry();
    Partial.registerMetadata(registry);
    registry.build(Partial.KEY).addElement(root.getKey());
    this.partial = registry.createSchema().bind(Partial.KEY, root.getContext());
  }

  @Override
  protected ElementMetadata<Void, Partial> delegate() {
    return partial;
  }

  @Override
  public ElementMetadata<Void, Partial> bind(MetadataContext context) {
    return new PartialMetadata(root.bind(context));
  }

  /** The wrapped root keeps the metadata of its own schema, children included. */
  @Override
  @SuppressWarnings("unchecked")
  public <K, L extends Element> ElementMetadata<K, L> bindElement(ElementKey<K, L> key) {
    return root.getKey().equals(key) ? (ElementMetadata<K, L>) root : super.bindElement(key);
  }
}
