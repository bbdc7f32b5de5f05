def pkg = new File(basedir, 'src/main/java/org/example/pet')
def connector = new File(pkg, 'PetStoreConnector.java').text
assert connector.contains('public abstract class PetStoreConnector')
assert connector.count('@RestCall') == 2
assert connector.contains('@RestCall(uri = "http://localhost:8080/api/pet/{petId}", method = HttpMethod.GET)')
assert connector.contains('@RestCall(uri = "http://localhost:8080/api/pet", method = HttpMethod.POST, contentType = "application/json")')
assert connector.contains('@RestUriParam("petId")') && connector.contains('@RestQueryParam("fields")') && connector.contains('@RestPostParam("body")')
assert new File(basedir, 'target/classes/org/example/pet/PetStoreConnector.class').exists()
assert new File(basedir, 'target/classes/org/example/pet/model/Pet.class').exists()
