def pkg = new File(basedir, 'src/main/java/org/example/sq')
def connector = new File(pkg, 'StockQuoteConnector.java').text
assert connector.count('@Processor') == 2
assert connector.contains('return getConnectorConfig().getStockQuotePortType().getHistory(symbol);')
assert connector.contains('@Optional String token')
def config = new File(pkg, 'config/ConnectorConfig.java').text
['@Connect', '@Disconnect', '@ValidateConnection', '@ConnectionIdentifier', 'private String stockQuotePortTypeEndpoint;'].each {
    assert config.contains(it)
}
assert new File(basedir, 'target/classes/org/example/sq/StockQuoteConnector.class').exists()
assert new File(basedir, 'target/classes/org/example/sq/config/ConnectorConfig.class').exists()
assert new File(basedir, 'icons/stock-quote-connector-24x16.png').exists()
assert new File(basedir, 'doc/custom-code.xml').text.contains('<getQuote>')
assert new File(basedir, 'bare/target/generated-sources/wsdl2java').list() == ['org'] as String[]
