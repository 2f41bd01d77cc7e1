/*
 * Part of the backend stand-in (see BackendStub): the Course endpoints of shared/API.md.
 */
package stub.backend;

class CourseApi {

    static void register(BackendStub s) {
    }
}
