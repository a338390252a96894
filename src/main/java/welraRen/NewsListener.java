/*
 * Callback that receives parsed news items, or null, with an error flag.
 */
package welraRen;

import java.util.ArrayList;

public interface NewsListener {
    void deliver(NewsRequestType requestType, ArrayList<NewsItem> articles, boolean error);
}
