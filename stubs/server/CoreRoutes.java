/* Part of the stand-in server (see StandInServer): the routes of the core layer. */
package server;

class CoreRoutes {
    static void register() {
    }
}
