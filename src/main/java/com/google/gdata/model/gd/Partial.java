/*
 * Models a partial-response element in the gNs namespace that carries one unqualified string
 * attribute, fields. A registry only knows the attribute after registerMetadata runs, and the
 * isRegistered check lets that call repeat without building the key twice. Equality and hashing
 * look only at the class and the fields value, and the setter returns the element so calls can be
 * chained.
 */
package com.google.gdata.model.gd;

import com.google.gdata.model.AttributeKey;
import com.google.gdata.model.Element;
import com.google.gdata.model.ElementKey;
import com.google.gdata.model.MetadataRegistry;
import com.google.gdata.model.QName;
import com.google.gdata.util.Namespaces;

/**
 * Place holder for a transformed Partial response.
 */
public class Partial extends Element {
  public static final ElementKey<Void, Partial> KEY = ElementKey.of(
      new QName(Namespaces.gNs, "partial"), Void.class, Partial.class);
  public static final AttributeKey<String> FIELDS = AttributeKey.of(
      new QName(null, "fields"), String.class);

  /** Default Constructor */
  public Partial() {
    super(KEY);
  }

  /** @param key key
   */
  protected Partial(ElementKey<?, ? extends Partial> key) {
    super(key);
  }

  /** @param key key
   * @param source source
   */
  protected Partial(ElementKey<?, ? extends Partial> key, Element source) {
    super(key, source);
  }

  /**
   * Register the metadata for the Partial element.
   * @param registry
   */
  public static void registerMetadata(MetadataRegistry registry) {
    if (!registry.isRegistered(KEY)) {
      registry.build(KEY).addAttribute(FIELDS);
    }
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!sameClassAs(obj)) {
      return false;
    }
    Partial other = (Partial) obj;
    return eq(getFields(), other.getFields());
  }

  @Override
  public int hashCode() {
    // Without fields the hash is just the class hash; with fields it becomes classHash * 37 +
    // fields.hashCode(), which agrees with equals, since equals also compares only fields.
    int result = getClass().hashCode();
    if (getFields() != null) {
      result = result * 37 + getFields().hashCode();
    }
    return result;
  }

  public String getFields() {
    return super.getAttributeValue(FIELDS);
  }

  public boolean hasFields() {
    return super.hasAttribute(FIELDS);
  }

  public Partial setFields(String fields) {
    super.setAttributeValue(FIELDS, fields);
    return this;
  }

  @Override
  public Partial lock() {
    return (Partial) super.lock();
  }
}
