/*
 * Empty subclass that inherits all behaviour from the process adapter chain unchanged.
 */
package com.ixrito.mule.modules.car2go.generated.adapters;

public class Car2GoConnectorConnectorConfigBasicAdapter
    extends Car2GoConnectorProcessAdapter
{


}
