/*
 * Time periods a notice refers to; fromValue looks up by position, so each value must equal its
 * declaration index.
 */
package notificaciones;

public enum NoticeTemp {

	EARLY(0), MORNING(1), AFTERNOON(2), NIGHT(3), TOMORROW(4), WEEKEND(5), NEXT_HOURS(6);

	int value;

	NoticeTemp(int value) {
		this.value = value;
	}

	public static NoticeTemp fromValue(int value) {
		return values()[value];
	}

	public int getValue() {
		return value;
	}
}
