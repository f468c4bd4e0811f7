/*
 * Wraps a parser so that its input is read as a partial response. The root metadata is wrapped in
 * PartialMetadata, and an ElementParser using the wrapped parser's format parses the source into a
 * Partial element. The element stored under the original root key is then pulled out and cast to
 * the requested type. Format and result type come straight from the wrapped parser.
 */
package com.google.gdata.wireformats.input;

import com.google.gdata.data.ParseSource;
import com.google.gdata.model.Element;
import com.google.gdata.model.ElementKey;
import com.google.gdata.model.gd.Partial;
import com.google.gdata.model.gd.PartialMetadata;
import com.google.gdata.util.ServiceException;
import com.google.gdata.wireformats.AltFormat;

import java.io.IOException;

/**
 * Adapt an InputParser to return the result with partial data forced.
 *
 */
public class AdaptingPartialParser<T extends Element> implements InputParser<T> {

  private static class PartialParser extends ElementParser<Partial> {
    public PartialParser(InputParser<? extends Element> parser) {
      super(parser.getAltFormat(), Partial.class);
    }
  }

  public static <T extends Element> InputParser<T> from(InputParser<T> parser) {
    return new AdaptingPartialParser<T>(parser);
  }

  private final InputParser<T> fullParser;

  private AdaptingPartialParser(InputParser<T> fullParser) {
    this.fullParser = fullParser;
  }

  @Override
  public AltFormat getAltFormat() {
    return fullParser.getAltFormat();
  }

  @Override
  public Class<? extends T> getResultType() {
    return fullParser.getResultType();
  }

  @Override
  public <R extends T> R parse(ParseSource source, InputProperties properties,
      Class<R> type) throws IOException, ServiceException {
    // Read before properties is rebuilt, so the key names the original root and not the partial
    // wrapper.
    ElementKey<?, ?> rootKey = properties.getRootMetadata().getKey();
    properties = new InputPropertiesBuilder(properties).setElementMetadata(
        new PartialMetadata(properties.getRootMetadata())).build();
    return type.cast(new PartialParser(fullParser).parse(
        source, properties, Partial.class).getElement(rootKey));
  }
}
