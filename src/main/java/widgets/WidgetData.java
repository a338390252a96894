package widgets;

import localidad.MeteoID;

/**
 * One row of the widgets table. backgroundColor is an ARGB colour, or an index into the filters
 * array for a news widget, whose location holds the id of the article it shows.
 */
public class WidgetData {

    private int id;
    private MeteoID location;
    private int backgroundColor;
    private int fontColor;
    private int icon;
    private WidgetTipo type;
    private boolean live;

    public WidgetData(int id, MeteoID location, int type, int backgroundColor, int fontColor, int icon, boolean live) {
        this.id = id;
        this.location = location;
        // Unknown type ids become PEQUENO here, so the original value is lost.
        this.type = WidgetTipo.fromId(type);
        this.backgroundColor = backgroundColor;
        this.fontColor = fontColor;
        this.icon = icon;
        this.live = live;
    }

    public void setLocation(MeteoID location) {
        this.location = location;
    }

    public int getIcon() {
        return icon;
    }

    public int getFontColor() {
        return fontColor;
    }

    public MeteoID getLocation() {
        return location;
    }

    public WidgetTipo getType() {
        return type;
    }

    public int getId() {
        return id;
    }

    public boolean isLive() {
        return live;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public NewsConfig getConfig() {
        return new NewsConfig();
    }

    /**
     * What a news widget keeps: the id of the article it shows, stored in the obvavia part of
     * its location.
     */
    public class NewsConfig {

        public int getNewsId() {
            return location.getObvavia();
        }
    }
}
