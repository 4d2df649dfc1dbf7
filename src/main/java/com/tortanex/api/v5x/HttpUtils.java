/*
 * Rebuilds a URL with its query parameters in a fixed order, so a signature computed from the URL
 * does not depend on the order they were added.
 */
package com.tortanex.api.v5x;

import androidx.core.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import okhttp3.HttpUrl;

public class HttpUtils {
  public static HttpUrl.Builder sortParamsBuilder(HttpUrl httpUrl) {
    return sortParamsBuilder(httpUrl, null);
  }

  public static HttpUrl.Builder sortParamsBuilder(HttpUrl httpUrl, Comparator<Pair<String, String>> comparator) {
    if (httpUrl == null) {
      return null;
    }
    int size;
    HttpUrl.Builder builder = httpUrl.newBuilder();
    size = httpUrl.querySize();
    if (size <= 0) {
      return builder;
    }

    // All pairs are copied before removal, and removing by name again for a repeated name does no
    // harm, so duplicate names are kept and re-added.
    List<Pair<String, String>> list = new ArrayList<>(size);
    for (int i = 0; i < size; i++) {
      list.add(i, new Pair<>(httpUrl.queryParameterName(i), httpUrl.queryParameterValue(i)));
    }
    for (Pair<String, String> pair : list) {
      builder.removeAllQueryParameters(pair.first);
    }

    // The default compares name and value joined, using String.compareTo; for b=1 and a=2, a2
    // precedes b1, giving a=2&b=1.
    Collections.sort(list, comparator != null ? comparator : (o1, o2) ->
        (o1.first + o1.second).compareTo(o2.first + o2.second));
    for (Pair<String, String> pair : list) {
      builder.addQueryParameter(pair.first, pair.second);
    }
    return builder;
  }
}
