/*
 * Outer holder that has no fields of its own. Its only member is the nested AlbaParam bean, which
 * holds an int id, two key strings and an int named recurrent.
 */
package ru.ellenia.in.net;

/**
 * Параметры оплаты картой через Alba, полученные от магазина
 */
public class AlbaParams {

	public static class AlbaParam {

		/**
		 * Both ints read 0 until they are set.
		 */
		private int albaId;
		private String albaKey;
		private String albaSecretKey;
		private int recurrent;

		public AlbaParam() {
		}

		public int getAlbaId() {
			return albaId;
		}

		public void setAlbaId(int albaId) {
			this.albaId = albaId;
		}

		public String getAlbaKey() {
			return albaKey;
		}

		public void setAlbaKey(String albaKey) {
			this.albaKey = albaKey;
		}

		public String getAlbaSecretKey() {
			return albaSecretKey;
		}

		public void setAlbaSecretKey(String albaSecretKey) {
			this.albaSecretKey = albaSecretKey;
		}

		public void setRecurrent(int recurrent) {
			this.recurrent = recurrent;
		}
	}
}
