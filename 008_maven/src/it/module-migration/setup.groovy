// What a checkout holds besides the sources, none of which is copied.
def write(String path, String text) {
    def file = new File(basedir, path)
    file.parentFile.mkdirs()
    file.text = text
}
write('.git/config', '[core]\n')
write('.idea/misc.xml', '<project/>\n')
write('target/classes/stale.txt', 'stale\n')
write('src/test/java/org/example/foo/FooConnectorTest.java', 'package org.example.foo;\n\nclass FooConnectorTest {\n}\n')
true
