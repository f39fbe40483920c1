package rennovel.dbgen.abstractdata;

// Class which is used to mark a field as having not changed so that it is not saved on an update.
class AttributeUnchangedMarker {

}
