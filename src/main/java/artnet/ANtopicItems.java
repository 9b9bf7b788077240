/*
 * Lists a topic's pages in page order and finds a page, or its neighbour in that order, by id.
 * Lookups scan the list linearly and use the first page whose count equals the id.
 */
package artnet;

import java.util.ArrayList;

import objects.ANitemObject;

//---------------------------------------------------------------------------
// ANtopicItems
//---------------------------------------------------------------------------
/**
 * Die Seiten eines Topics in Seitenreihenfolge.
 */
public class ANtopicItems extends ArrayList<ANitemObject>
{
  // ------------------------------------------------------------
  // indexOfItem: Position der Seite mit der ID, sonst -1
  // ------------------------------------------------------------
  private int indexOfItem(int id)
  {
    for (int i = 0; i < size(); i++) if (get(i).getCount() == id) return(i);
    return(-1);
  }

  // ------------------------------------------------------------
  // findItem
  // ------------------------------------------------------------
  public ANitemObject findItem(int id)
  {
    int i = indexOfItem(id);
    return((i < 0) ? null : get(i));
  }

  // ------------------------------------------------------------
  // findNextItem / findPreviousItem: null hinter dem Ende
  // ------------------------------------------------------------
  public ANitemObject findNextItem(int id)
  {
    int i = indexOfItem(id);
    // Neighbours are found by list position, not by id + 1: with ids [1,2,3], findNextItem(3)
    // gives null, and so does an unknown id.
    return((i < 0 || i + 1 >= size()) ? null : get(i + 1));
  }

  public ANitemObject findPreviousItem(int id)
  {
    int i = indexOfItem(id);
    // Index 0 (the first page) and -1 (not found) both yield null.
    return((i < 1) ? null : get(i - 1));
  }
}
