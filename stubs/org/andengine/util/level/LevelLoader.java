/* Stand-in for the AndEngine engine: SAX-parses a level asset, calling the loader of each element. */
package org.andengine.util.level;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class LevelLoader {
	private String mAssetBasePath = "";
	private final Map<String, IEntityLoader> mEntityLoaders = new HashMap<>();

	public void setAssetBasePath(String pAssetBasePath) {
		mAssetBasePath = pAssetBasePath;
	}

	public void registerEntityLoader(String pEntityName, IEntityLoader pEntityLoader) {
		mEntityLoaders.put(pEntityName, pEntityLoader);
	}

	/** Elements without a registered loader are skipped. */
	public void loadLevelFromAsset(AssetManager pAssetManager, String pAssetPath) throws IOException {
		try (InputStream in = pAssetManager.open(mAssetBasePath + pAssetPath)) {
			SAXParserFactory.newInstance().newSAXParser().parse(in, new DefaultHandler() {
				@Override
				public void startElement(String pUri, String pLocalName, String pQualifiedName,
						Attributes pAttributes) {
					final String name = pLocalName != null && !pLocalName.isEmpty() ? pLocalName : pQualifiedName;
					final IEntityLoader loader = mEntityLoaders.get(name);
					if (loader != null) {
						// The entity the loader returns is dropped, so the nesting of elements
						// builds no entity tree here, unlike AndEngine's loader, which attaches
						// each entity to its parent.
						loader.onLoadEntity(name, pAttributes);
					}
				}
			});
		} catch (SAXException | ParserConfigurationException e) {
			throw new IOException(e);
		}
	}
}
