/*
 * Part of the backend stand-in (see BackendStub): the User endpoints of shared/API.md.
 */
package stub.backend;

class UserApi {

    static void register(BackendStub s) {
    }
}
