/*
 * Supplies the message keys for HTTP invocation errors. createTResourceId pairs one of these keys
 * and a locale with a bundle named after this class's fully qualified name, so each message is
 * looked up in that bundle.
 */
package com.zallador.tamino.db.api.invocation.http;

import com.zallador.tamino.db.api.message.TResourceId;

import java.util.Locale;

public class THTTPInvocationMessages
{
   private static final String resourceBundle = THTTPInvocationMessages.class.getName();

   public TResourceId createTResourceId(Locale locale, String id)
   {
      return new TResourceId(resourceBundle, locale, id);
   }
   
   /**
    * Each constant's value equals its own name, and callers pass it as the id argument of
    * createTResourceId.
    */
   public static final String TAJHTE0401 = "TAJHTE0401";
   public static final String TAJHTE0402 = "TAJHTE0402";
   public static final String TAJHTE0403 = "TAJHTE0403";
   public static final String TAJHTE0404 = "TAJHTE0404";
   public static final String TAJHTE0405 = "TAJHTE0405";
   public static final String TAJHTE0406 = "TAJHTE0406";
   public static final String TAJHTE0407 = "TAJHTE0407";
   public static final String TAJHTE0408 = "TAJHTE0408";
   public static final String TAJHTE0409 = "TAJHTE0409";
   public static final String TAJHTE0410 = "TAJHTE0410";
}
