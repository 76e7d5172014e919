/*
 * Plugs the AndroidSVG parser into Glide as a decoder, so a stream of SVG markup becomes a
 * cacheable SVG resource. A parse error is rethrown as IOException, the only checked failure
 * decode declares.
 */
package ru.lanvivan.vvvshop.other.SVG;

import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.SimpleResource;
import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes an SVG document from a stream for Glide.
 */
public class SvgDecoder implements ResourceDecoder<InputStream, SVG> {

    @Override
    public Resource<SVG> decode(InputStream source, int width, int height) throws IOException {
        try {
            // The requested width and height are not used; the whole document is parsed as given.
            SVG svg = SVG.getFromInputStream(source);
            return new SimpleResource<SVG>(svg);
        } catch (SVGParseException ex) {
            throw new IOException("Cannot load SVG from stream", ex);
        }
    }

    @Override
    public String getId() {
        // Glide 3 folds this id into its cache keys, so it must stay stable and distinct from
        // other decoders.
        return "SvgDecoder.ru.lanvivan.vvvshop.other.SVG";
    }
}
