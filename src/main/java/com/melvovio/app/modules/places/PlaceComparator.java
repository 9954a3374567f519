/*
 * Sorts a mixed list of String entries and Attendee places so that every String goes after every
 * place. Two non-empty prices are compared as numbers after removing spaces and every
 * CurrencySymbol, with a comma read as a decimal point. If either price will not parse, or the
 * fragment has no Context, the stripped text is compared instead. A place with an empty price goes
 * after one with a price, two empty prices are ordered by name, and a null price makes the pair
 * equal.
 */
package com.melvovio.app.modules.places;

import android.content.Context;

import com.melvovio.app.utils.Attendee;
import com.melvovio.app.utils.CurrencySymbol;

import java.util.Comparator;

class PlaceComparator implements Comparator<Object> {
  final PlaceListFragment listFragment;

  PlaceComparator(PlaceListFragment listFragment) {
    this.listFragment = listFragment;
  }

  @Override
  public int compare(Object p1, Object p2) {
    if (p1 instanceof String && p2 instanceof String) {
      return 0;
    } else if (p1 instanceof String) {
      return 1;
    } else if (p2 instanceof String) {
      return -1;
    } else {
      final Context context = listFragment.getContext();

      Attendee place1 = (Attendee) p1;
      Attendee place2 = (Attendee) p2;

      if (place1.getPrice() != null && place2.getPrice() != null &&
          !place1.getPrice().equals("") && !place2.getPrice().equals("")) {
        // Spaces are removed first, so "1 200" against "99" becomes 1200 against 99 and sorts
        // after it, while plain text order would put "1200" first.
        String s1 = place1.getPrice().replace(" ", "");
        String s2 = place2.getPrice().replace(" ", "");

        if (context != null) {
          // Strip currency symbols so the prices compare as numbers
          for (CurrencySymbol c : CurrencySymbol.getAll()) {
            s1 = s1.replace(c.getSymbol(context), "");
            s2 = s2.replace(c.getSymbol(context), "");
          }

          try {
            // Replacing ',' with '.' lets "12,5" parse as 12.5.
            return Double.valueOf(s1.replace(',', '.')).compareTo(Double.valueOf(s2.replace(',', '.')));
          } catch (NumberFormatException e) {
            return s1.compareTo(s2);
          }
        } else {
          return s1.compareTo(s2);
        }
      } else if (place1.getPrice() != null && place2.getPrice() != null) {
        // Only reached when at least one price is "", so equal prices here means both are empty.
        if (place1.getPrice().equals(place2.getPrice())) {
          return place1.getName().compareTo(place2.getName());
        } else if (place2.getPrice().equals("")) {
          // place1 has a price and place2 does not, so place1 comes first.
          return -1;
        }
        return 1;
      }
    }
    return 0;
  }
}
