/* Shop server stand-in: orders (part of the ShopServer replacement, see ShopServer). */
package shopserver;

class Orders {

	static void register(ShopServer server) {
	}
}
