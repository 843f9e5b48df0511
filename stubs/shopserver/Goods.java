/* Shop server stand-in: goods (part of the ShopServer replacement, see ShopServer). */
package shopserver;

class Goods {

	static void register(ShopServer server) {
	}
}
