import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.xpath.XPathConstants
import javax.xml.xpath.XPathFactory

def ext = new File(basedir, 'target/extension')
def pom = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(ext, 'pom.xml'))
def xpath = XPathFactory.newInstance().newXPath()
def names = { String path -> def nodes = xpath.evaluate(path, pom, XPathConstants.NODESET); (0..<nodes.length).collect { nodes.item(it).textContent } }
assert names('/project/parent/*[not(self::relativePath)]') == ['org.mule.extensions', 'mule-modules-parent', '1.1.0']
assert names('/project/packaging') == ['mule-extension']
assert names('//plugin/artifactId') == ['maven-compiler-plugin']
assert xpath.evaluate('count(/project/properties/*)', pom) == '1' && names('/project/properties/category') == ['Community']
assert names('/project/dependencies/dependency/artifactId') == ['stubs', 'javax.inject', 'mule-devkit-shade']

def files = []
ext.eachFileRecurse(groovy.io.FileType.FILES) { files << ext.toPath().relativize(it.toPath()).toString() }
assert !files.any { it.startsWith('.git') || it.startsWith('.idea') || it.startsWith('target') || it.startsWith('src/test') }

def foo = 'src/main/java/org/example/foo/'
['FooConnector', 'ConnectorConfig', 'BaseConfig', 'FooCategory', 'FooHandler'].each {
    assert !new File(ext, foo + it + '.java').text.contains('import org.mule.api.annotations')
}
['FooExtension', 'connection/ConnectorConfigConnectionProvider', 'operation/FooConnectorOperations',
 'paged/GetUsersPaginationWrapper', 'metadata/FooCategoryResolver', 'source/ListenSource', 'source/PollSource',
 'enricher/FooEnricher'].each {
    assert new File(ext, foo + 'extension/' + it + '.java').isFile()
}
assert new File(ext, foo + 'extension/FooExtension.java').text.contains('@Extension(name = "Foo")')
assert new File(basedir, foo + 'FooConnector.java').text.contains('@Processor')
