/* Shop server stand-in: sales (part of the ShopServer replacement, see ShopServer). */
package shopserver;

class Sales {

	static void register(ShopServer server) {
	}
}
