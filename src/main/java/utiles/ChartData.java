/*
 * Plain holder for one chart series: a title, a visibility flag, a list of double values with
 * start and end indices, and optional names given later through setNames. The lists are kept by
 * reference, so later changes by the caller show through the getters.
 */
package utiles;

import java.util.ArrayList;

public class ChartData
{
    private ArrayList<Double> values;
    private int startIndex, endIndex;
    private ArrayList<String> names;
    private String title;
    private boolean visible;
    public ChartData(String title, boolean visible, ArrayList<Double> values, int start, int end)
    {
        this.title = title;
        this.visible = visible;
        this.values = values;
        this.startIndex = start;
        this.endIndex = end;
    }

    public void setNames(ArrayList<String> names)
    {
        this.names = names;
    }

    public ArrayList<String> getNames()
    {
        return names;
    }

    public String getTitle()
    {
        return title;
    }

    public ArrayList<Double> getValues()
    {
        return values;
    }

    public int getEndIndex()
    {
        return endIndex;
    }

    public  boolean isVisible()
    {
        return  visible;
    }

    public int getStartIndex()
    {
        return startIndex;
    }
}
