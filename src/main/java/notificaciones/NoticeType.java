/*
 * Notice categories with stored integer codes; fromValue indexes values() by position, so each
 * code must equal its declaration index.
 */
package notificaciones;

public enum NoticeType {

	HAIL(0), STORMS(1), SNOW(2), STRONG(3), MODERATE(4), WIND(5), FREZEE(6), TEMP_UP(7), TEMP_DOWN(8), UVINDEX(9), CHS(10);

	int value;

	NoticeType(int value) {
		this.value = value;
	}

	public static NoticeType fromValue(int value) {
		return values()[value];
	}

	public int getValue() {
		return value;
	}
}
