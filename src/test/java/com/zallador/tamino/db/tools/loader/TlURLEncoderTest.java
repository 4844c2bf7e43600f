/*
 * Feeds fixed strings to both TlURLEncoder methods: encodeUniCode gives %XX up to 0xFF and %uXXXX
 * above, while encodeEscape first turns wide characters into decimal references, such as &#26085;
 * for 0x65E5.
 */
package com.zallador.tamino.db.tools.loader;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TlURLEncoderTest {

    @Test
    public void unicodeEncodingKeepsSafeCharactersAndEscapesTheRest() {
        assertEquals("a-Z_0.*", TlURLEncoder.encodeUniCode("a-Z_0.*"));
        // The space becomes +, so a literal + has to be escaped as %2B.
        assertEquals("%3Ca+x%3D%221%22%2F%3E%26%25%2B", TlURLEncoder.encodeUniCode("<a x=\"1\"/>&%+"));
        assertEquals("%E9%0A", TlURLEncoder.encodeUniCode("\u00e9\n"));
        assertEquals("%u65E5%u672C", TlURLEncoder.encodeUniCode("\u65e5\u672c"));
    }

    @Test
    public void escapeEncodingWritesWideCharactersAsCharacterReferences() {
        assertEquals("%3Cb%3E%E9%26%2326085%3B%3C%2Fb%3E", TlURLEncoder.encodeEscape("<b>\u00e9\u65e5</b>"));
        // a character outside the basic plane is one reference, not two
        assertEquals("%26%23128512%3B", TlURLEncoder.encodeEscape(new String(Character.toChars(0x1F600))));
    }
}
