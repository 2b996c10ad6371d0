/*
 * Parses text that starts with "urlto:" or "URLTO:" into a URI result: the text before the next
 * colon becomes the title and everything after it becomes the URI.
 */
package com.google.zxing.result;

import com.google.zxing.Result;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.client.result.URIParsedResult;

/**
 * This class  handles QR Code of URLTO scheme.
 */
public final class URLTOResultParser extends ResultParser
{
  @Override
  public URIParsedResult parse(Result result) {
    
    String rawText = getMassagedText(result);

    if (rawText.startsWith("urlto:") || rawText.startsWith("URLTO:"))
    {
      int titleEndIndex = rawText.indexOf(':', 6);
      if (titleEndIndex < 0)
      {
        return null;
      }
      String title = titleEndIndex > 6 ? rawText.substring(6, titleEndIndex) : null;
      String uri = rawText.substring(titleEndIndex + 1);

      return new URIParsedResult(uri, title);
    }

    return null;
  }

}
