/*
 * Lists the metadata-API types the module knows, tying each constant to the metadata class of the
 * same simple name and to a label for display.
 */
package org.mule.modules.salesforce;

/**
 * The metadata-API types, each with its class and display name.
 */
public enum MetadataType {
    /**
     * Every constant's name matches the simple name of its class, and its label splits that name
     * into words.
     */
    ApexClass(com.sforce.soap.metadata.ApexClass.class, "Apex Class"),
    ApexComponent(com.sforce.soap.metadata.ApexComponent.class, "Apex Component"),
    ApexPage(com.sforce.soap.metadata.ApexPage.class, "Apex Page"),
    ApexTrigger(com.sforce.soap.metadata.ApexTrigger.class, "Apex Trigger"),
    CustomApplication(com.sforce.soap.metadata.CustomApplication.class, "Custom Application"),
    CustomField(com.sforce.soap.metadata.CustomField.class, "Custom Field"),
    CustomLabels(com.sforce.soap.metadata.CustomLabels.class, "Custom Labels"),
    CustomObject(com.sforce.soap.metadata.CustomObject.class, "Custom Object"),
    CustomTab(com.sforce.soap.metadata.CustomTab.class, "Custom Tab"),
    Dashboard(com.sforce.soap.metadata.Dashboard.class, "Dashboard"),
    EmailTemplate(com.sforce.soap.metadata.EmailTemplate.class, "Email Template"),
    Flow(com.sforce.soap.metadata.Flow.class, "Flow"),
    Group(com.sforce.soap.metadata.Group.class, "Group"),
    Layout(com.sforce.soap.metadata.Layout.class, "Layout"),
    ListView(com.sforce.soap.metadata.ListView.class, "List View"),
    PermissionSet(com.sforce.soap.metadata.PermissionSet.class, "Permission Set"),
    Profile(com.sforce.soap.metadata.Profile.class, "Profile"),
    Queue(com.sforce.soap.metadata.Queue.class, "Queue"),
    RecordType(com.sforce.soap.metadata.RecordType.class, "Record Type"),
    RemoteSiteSetting(com.sforce.soap.metadata.RemoteSiteSetting.class, "Remote Site Setting"),
    Report(com.sforce.soap.metadata.Report.class, "Report"),
    Role(com.sforce.soap.metadata.Role.class, "Role"),
    StaticResource(com.sforce.soap.metadata.StaticResource.class, "Static Resource"),
    ValidationRule(com.sforce.soap.metadata.ValidationRule.class, "Validation Rule"),
    /**
     * The semicolon ends the constant list; values() returns the constants in this declaration
     * order.
     */
    Workflow(com.sforce.soap.metadata.Workflow.class, "Workflow");

    /**
     * The metadata class given for this constant, never changed after construction.
     */
    private final Class<?> metadataEntityClass;
    /**
     * The display label, for example "Remote Site Setting" for RemoteSiteSetting.
     */
    private final String displayName;

    /**
     * Enum constructors run once per constant, when the enum is loaded.
     */
    MetadataType(Class<?> metadataEntityClass, String displayName) {
        this.metadataEntityClass = metadataEntityClass;
        this.displayName = displayName;
    }

    /**
     * Returns the class given for the constant, for example com.sforce.soap.metadata.Flow for
     * Flow.
     */
    public Class<?> getMetadataEntityClass() {
        return metadataEntityClass;
    }

    public String getDisplayName() {
        return displayName;
    }
}
