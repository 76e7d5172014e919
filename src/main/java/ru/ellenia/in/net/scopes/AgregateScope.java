package ru.ellenia.in.net.scopes;

import java.io.Serializable;
import java.util.List;

/**
 * Сфера (категория магазинов) с вложенными сферами; count - число вложенных сфер (больше 0 - открываются вложенные, иначе магазины)
 */
public class AgregateScope implements Serializable {

	private long id;
	private String title;
	private String image;
	private int count;
	private List<AgregateScope> children;

	public long getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getImage() {
		return image;
	}

	public int getCount() {
		return count;
	}

	public List<AgregateScope> getChildren() {
		return children;
	}
}
