package com.soldaria.android.ui.profile;

import com.soldaria.android.user.PrivacyTemplateData.PrivacyTemplate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <p>
 * Class to store the privacy templates available for the user, both original and
 * edited. All of its state is static.
 * </p>
 */
public abstract class PrivacyTemplateStore {
	/**
	 * Both maps are keyed by template name and never share PrivacyTemplate instances. The
	 * originals hold the saved state, and tempTemplates hold the working copies being edited.
	 */
	private static Map<String, PrivacyTemplate> originalTemplates = new HashMap<String, PrivacyTemplate>();
	private static Map<String, PrivacyTemplate> tempTemplates = new HashMap<String, PrivacyTemplate>();
	private static List<String> defaultTemplates;
	
	/**
	 * Sets the templates to the values obtained from the server.
	 * If previous templates are set, they're deleted.
	 */
	public static void setServerTemplates(Collection<? extends PrivacyTemplate> data){
		// Copies are built separately for each map so edits to a temporary template never reach
		// its original.
		originalTemplates = buildTemplatesCopy(data);
		tempTemplates = buildTemplatesCopy(data);
	}
	
	/**
	 * Gets the templates to edit. This templates may be edited by the user.
	 */
	public static Map<String, PrivacyTemplate> getTemporalTemplates(){
		// Returns the live map. Changes made through it are exactly what getEditedTemplates
		// detects.
		return tempTemplates;
	}
	
	/**
	 * Gets the templates that differ from the original ones.
	 */
	public static List<PrivacyTemplate> getEditedTemplates(){
		List<PrivacyTemplate> result = new ArrayList<PrivacyTemplate>();
		Collection<String> templateNames = originalTemplates.keySet();
		for(String name : templateNames){
			PrivacyTemplate template1 = originalTemplates.get(name);
			PrivacyTemplate template2 = tempTemplates.get(name);
			// A template counts as edited when either the template or its attributes differ from
			// the original.
			if(!template1.equals(template2) || !template1.getAttributes().equals(template2.getAttributes()))
				result.add(tempTemplates.get(name));
		}
		return result;
	}

	/**
	 * Resets the templates list. It makes the edited templates list be equal to
	 * copies of the original templates list.
	 */
	public static void reset(){
		// The map is cleared in place, so references obtained from getTemporalTemplates stay
		// valid.
		tempTemplates.clear();
		for(Map.Entry<String, PrivacyTemplate> entry : originalTemplates.entrySet()){
			tempTemplates.put(entry.getKey(), new PrivacyTemplate(entry.getValue()));
		}
	}
	
	/**
	 * Saves the modifications made in the indicated template. The modifications
	 * will be the new original since now.
	 */
	public static void saveTemporalModifications(PrivacyTemplate template){
		// The passed instance itself becomes the original, and only the temporary entry is a copy.
		originalTemplates.put(template.getName(), template);
		tempTemplates.put(template.getName(), new PrivacyTemplate(template));
	}
	
	/**
	 * Discards the temporal modifications made in the given template. To indicate
	 * which template is used just pass a PrivacyTemplate object with the corresponding
	 * name.
	 */
	public static void discardTemporalModifications(PrivacyTemplate template){
		// The name must exist among the originals, since its original is copied.
		tempTemplates.put(
				template.getName(), 
				new PrivacyTemplate(originalTemplates.get(template.getName())));
	}
	
	/**
	 * Returns the names of the available templates.
	 */
	public static List<String> getTemplateNames(){
		Set<String> keys = originalTemplates.keySet();
		List<String> result = new ArrayList<String>(keys.size());
		result.addAll(keys);
		return result;
	}
	
	/**
	 * Sets the default templates names
	 */
	public static void setDefaultTemplates(List<String> defaultTemplates){
		// The list is kept by reference and is null until first set.
		PrivacyTemplateStore.defaultTemplates = defaultTemplates;
	}
	
	/**
	 * Returns the names of the default privacy templates.
	 */
	public static List<String> getDefaultTemplates(){
		return PrivacyTemplateStore.defaultTemplates;
	}
	
	private static Map<String, PrivacyTemplate> buildTemplatesCopy(Collection<? extends PrivacyTemplate> data){
		// If two templates share a name, the later one wins.
		Map<String, PrivacyTemplate> aux = new HashMap<String, PrivacyTemplate>(data.size());
		for(PrivacyTemplate pt: data){
			aux.put(pt.getName(), new PrivacyTemplate(pt));
		}
		return aux;
	}
	
}
