/**
 * Holds one catalog entry's name, catalog type and url as public fields.
 */
public class CatalogItem {

	public String name;

	public String catalogType;

	public String url;

	
}
