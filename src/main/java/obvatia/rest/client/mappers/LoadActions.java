package obvatia.rest.client.mappers;

public enum LoadActions {
	// Loads the complete bean
	LOAD, 
	// Only loads the info data of the bean
	LOAD_INFO, 
	// Does nothing
	NO_ACTION
}
