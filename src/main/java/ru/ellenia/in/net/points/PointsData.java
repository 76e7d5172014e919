package ru.ellenia.in.net.points;

/**
 * Запрос баллов: магазин, номер телефона покупателя (id) и пароль (magic)
 */
public class PointsData {

	private String sid;
	private String id;
	private String magic;

	public PointsData(String sid, String id, String magic) {
		this.sid = sid;
		this.id = id;
		this.magic = magic;
	}
}
