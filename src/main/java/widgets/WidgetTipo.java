/*
 * Lists the widget kinds, each with the numeric id stored in the tipo_widget column and a width
 * and height.
 */
package widgets;

public enum WidgetTipo {
    /**
     * Ids run from 1 to 9 and match the numbers the providers pass to removeWidgets and the cases
     * in WidgetListAdapter.getView. MICRO is the only kind with a fractional size, a width of 1.5.
     */
    PEQUENO(1, 4, 1), MEDIANO(2, 4, 2), RELOJ(3, 2, 2), DIGITAL(4, 4, 2), NANO(5, 1, 1), MICRO(6, 1.5, 1), GRANDE(7, 4, 3), LUNA(8, 3, 1), NOTICIAS(9, 4, 2);

    int id;
    double width;
    double height;

    WidgetTipo(int id, double width, double height) {
        this.id = id;
        this.width = width;
        this.height = height;
    }

    public static WidgetTipo fromId(int i) {
        switch (i) {
            case 1:
                return PEQUENO;
            case 2:
                return MEDIANO;
            case 3:
                return RELOJ;
            case 4:
                return DIGITAL;
            case 5:
                return NANO;
            case 6:
                return MICRO;
            case 7:
                return GRANDE;
            case 8:
                return LUNA;
            case 9:
                return NOTICIAS;
        }
        // Any id outside 1 to 9, such as 0 or 10, falls back to PEQUENO instead of null.
        return PEQUENO;
    }

    public double getHeight() {
        return height;
    }

    public double getWidth() {
        return width;
    }

    public int getId() {
        return id;
    }


}
