/*
 * Pairs an int id with display text. Subclasses supply parallel id and text arrays that getObjects
 * and lookupText read, and getText prefers stored text before asking getText(int).
 */
package pico.types;

public class IdObject implements pico.types.IdentityObject
{

	private String text;
	private int id = 0;
	
	public IdObject() {};
	
	public IdObject(int id){this.id = id;}
	
	public IdObject(int id,String text)
	{
		this.id = id;
		this.text = text;
	}
	
	protected static IdObject[] getObjects(int[] ids, String[] texts)
	{
		
		if (ids == null)
		{
			return null;
		}
		
		IdObject[] objects = new IdObject[ids.length];
		
		for (int i = 0; i < ids.length; i++)
		{
			objects[i] = new IdObject(ids[i], lookupText(ids[i], ids, texts));
		}
		
		return objects;
	}
	
	protected static String lookupText(int id,int[]
			ids, String[] texts)
	{
		if (ids == null || texts == null)
		{
			return null;
		}
		
		for (int i = 0; i < ids.length; i++)
		{
			// The first matching id wins; a match whose index lies past the end of texts yields
			// null.
			if (ids[i] == id && i < texts.length)
			{
				return texts[i];
			}
		}
		
		return null;
	}
	
	@Override
	public boolean equals(Object obj)
	{
		// Equality uses the id alone, so objects of different subclasses with equal ids are equal;
		// hashCode, 365 plus id, agrees with this.
		return (obj instanceof IdObject)
				&& this.id == ((IdObject) obj).getId();
	}
	
	@Override
	public int getId()
	{
		return this.id;
	}
	
	
	
	public IdObject[] getObjects()
	{
		return null;
	}
	
	public String getText()
	{
		// The base getText(int) returns null, so without stored text or a subclass lookup this
		// returns null, and so does toString.
		return this.text == null ? getText(this.id) : this.text;
	}
	
	public String getText(int id)
	{
		return null;
	}

	@Override
	public int hashCode() {
		int hash = 5;
		hash = 73 * hash + this.id;
		return hash;
	}

	public void setText(String value)
	{
		this.text = value;
	}
	
	@Override
	public String toString()
	{
		return getText();
	}
	
}
