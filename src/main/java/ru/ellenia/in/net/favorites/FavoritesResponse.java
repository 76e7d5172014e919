package ru.ellenia.in.net.favorites;

import ru.ellenia.in.net.basket.BasketResponse;

/**
 * Избранные товары (ответ /api/item, как у корзины)
 */
public class FavoritesResponse extends BasketResponse {
}
