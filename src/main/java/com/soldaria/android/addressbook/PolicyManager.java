package com.soldaria.android.addressbook;

import com.soldaria.midp.contacts.AndroidContact;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

/**
 * Ranks the raw contacts (sources) behind a contact and picks, for each field, the value whose
 * source ranks best. One shared instance is kept per runtime.
 */
public class PolicyManager {

	public static final int ONLY_ONE_VALUE_SUPPORTED = 0;		// used when only one value is supported, instead of an array
																// with a single entry
	public static final int NOT_FOUND = -1;

	private static PolicyManager g_instance = null;

	private RankingPolicy iRankingPolicy = null;
	
	
	/**
	 * Return the default policy manager for the runtime.
	 * 
	 * @return The default PolicyManager for the runtime.
	 */
	public static PolicyManager getInstance() {
		// Created lazily on first use. Later calls return the same instance, with the ranking
		// policy fixed at creation.
		if (g_instance == null) {
			g_instance = new PolicyManager();
		}
		return g_instance;
	}

	/**
	 * Constructor. Protected so that subclasses can add their own initialization.
	 */
	protected PolicyManager() {
		// Calls an overridable method from the constructor, so a subclass override runs before the
		// subclass's own field initializers.
		iRankingPolicy = generateRankingPolicy();
	}
	
	/**
	 * Return the source ID ranking policy
	 * 
	 * @return The source ID ranking policy
	 */
	public RankingPolicy getRankingPolicy() {
		return iRankingPolicy;
	}
	
	/**
	 * Generate source ID ranking policy that is used in this instance.
	 * 
	 * @return Source ID ranking policy for this instance.
	 */
	protected RankingPolicy generateRankingPolicy() {
		// This policy's data is null, so only isLowerIndexBest may be called on it. getValue and
		// getSourceId would throw a NullPointerException.
		return new RankingPolicy(null);
	}

	/**
	 * Generate a ranked array of source IDs from source information
	 * @param sourceInfos
	 * @return array of ranked source IDs, or null if there is no source information.
	 */
	public Long[] generateSourceIdRankings(Collection<SourceInfo> sourceInfos)
	{
		Long[] out = null;
		// Null or empty input returns null, not an empty array. Null entries are skipped, so an
		// all-null collection gives an empty array.
		if (sourceInfos != null && sourceInfos.size() > 0) {
			List<RankingPolicy> list = new Vector<RankingPolicy>();
			for (SourceInfo sourceInfo : sourceInfos) {
				if (sourceInfo != null) {
					RankingPolicy p = new RankingPolicy(sourceInfo);
					list.add(p);
				}
			}
			// With the default policy the highest value sorts first, and ties put the higher raw
			// contact ID first. Example: id 5 owned with no account (value 2), id 9 owned with an
			// account (1), id 7 not owned with no account (1) gives [5, 9, 7].
			Collections.sort(list);
			
			out = new Long[list.size()];
			for (int i = 0; i < out.length; i++) {
				out[i] = list.get(i).getSourceId();
			}
		}
		return out;
	}

	/**
	 * Generate a ranked array of source IDs for given contact
	 * @param c AndroidContact
	 * @return array of rankd source IDs.
	 */
	public Long[] generateSourceIdRankings(AndroidContact c) {
		Long[] out = null;
		Collection<SourceInfo> sourceInfos = c.getAllSourceInformation();
		if (sourceInfos != null) {
			// Ranks through the shared instance rather than this one. c must not be null.
			out = PolicyManager.getInstance().generateSourceIdRankings(sourceInfos);
		}
		return out;
	}

	/**
	 * Generate a default source ID for this policy
	 * 
	 * @param sourceInfos Source information
	 * @param sourceIds Ranked source IDs.
	 * @return default source ID
	 */
	public Long generateDefaultSourceId(Collection<SourceInfo> sourceInfos, Long[] sourceIds)
	{
		return generateDefaultSourceId(sourceInfos, sourceIds, iRankingPolicy);
	}
	
	/**
	 * Generate a default source ID.
	 * @param sourceInfos Source information
	 * @param sourceIds Ranked source IDs.
	 * @param policy Ranking policy used for ranking.
	 * @return default source ID
	 */
	protected Long generateDefaultSourceId(Collection<SourceInfo> sourceInfos, Long[] sourceIds, RankingPolicy policy) {
		Long defaultSourceId = null;		
		// Takes the best end of the ranked array, index 0 when lower is best. An empty array
		// leaves the ID null, and the result is null.
		if (sourceInfos != null && sourceIds != null && policy != null) {
			if (sourceIds.length > 0) {
				if (policy.isLowerIndexBest()) {
					defaultSourceId = sourceIds[0];
				}
				else {
					defaultSourceId = sourceIds[sourceIds.length-1];
				}
			}
			
			// we check that the default source ID selected is indeed 
			// owned by client
			SourceInfo sourceInfo = getSourceInfoForId(sourceInfos,
					defaultSourceId);
			// The pick is dropped, not replaced by the next-ranked ID, when its source is absent
			// or not owned by the client.
			if (sourceInfo == null || sourceInfo.isOwnedByClient() == false) {
				defaultSourceId = null;
			}
		}
		return defaultSourceId;
	}

	private SourceInfo getSourceInfoForId(Collection<SourceInfo> sourceInfos, Long defaultSourceId) {
		if (defaultSourceId != null && sourceInfos != null) {
			for (SourceInfo sourceInfo : sourceInfos) {
				// Compares by value. Boxed Long identity would fail for most IDs.
				if (sourceInfo != null && sourceInfo.getRawContactId() == defaultSourceId.longValue()) {
					return sourceInfo;
				}
			}
		}
		return null;
	}


	
	/**
	 * Returns the index of the best ranked ID array. Source IDs for each ID entry is found form the first field in the array.
	 * 
	 * @param idArrays Array of arrays of Source IDs
	 * @param sourceIds All available source IDs for given contact. Assumed ranked.
	 * 
	 * @return index of the best ranked ID array
	 */
	public int getBestRankedIdIndex_ConsistentIdArray(List<Long[]> idArrays, Long[] sourceIds)
	{
		return getBestRankedIdIndex_ConsistentIdArray(idArrays, sourceIds, iRankingPolicy);
	}
	
	/**
	 * Returns the index of the best ranked ID array. Source IDs for each ID entry is found form the first field in the array.
	 * 
	 * @param idArrays Array of arrays of Source IDs
	 * @param sourceIds All available source IDs for given contact. Assumed ranked.
	 * @param policy Ranking policy used for generating source IDs
	 * 
	 * @return index of the best ranked ID array
	 */
	protected int getBestRankedIdIndex_ConsistentIdArray(List<Long[]> idArrays, Long[] sourceIds, RankingPolicy policy)
	{	
		// Returns 0 for null input or fewer than two arrays. A null or empty inner array gives a
		// null first ID, which is then skipped.
		int out = 0;
		if (idArrays != null) {
			int len = idArrays.size();
			
			if (len > 1) {
				Long[] firstIds = new Long[len];
				for (int i = 0; i < len; i++) {
					Long[] ids = idArrays.get(i);
					if (ids != null && ids.length > 0) {
						firstIds[i] = ids[0];
					}
				}
				// firstIds keeps the positions of idArrays, so the index returned applies to
				// idArrays directly.
				out = getBestRankedIdIndex(firstIds, sourceIds, policy);
			}
		}
		return out;
	}
	
	/**
	 * Given a set of IDs and ranked source IDs, returns the index to the element 
	 * in IDs that has its source has the highest rank, according  to this policy.
	 * 
	 * @param ids IDs that are paired with source IDs
	 * @param sourceIds Ranked source IDs.
	 * @return index of the best ranked ID
	 */
	public int getBestRankedIdIndex(Long[] ids, Long[] sourceIds) {
		return getBestRankedIdIndex(ids, sourceIds, iRankingPolicy);
	}
	
	/**
	 * Given a set of IDs and ranked source IDs, returns the index to the element 
	 * in IDs that has its source has the highest rank, according  to this policy.
	 * 
	 * @param ids IDs that are paired with source IDs
	 * @param sourceIds Ranked source IDs
	 * @param policy ranking policy used for ranking source IDs
	 * @return index of the best ranked ID
	 */
	protected int getBestRankedIdIndex(Long[] ids, Long[] sourceIds, RankingPolicy policy) {
		// ids must not be null whenever sourceIds and policy are set. The result is 0 when no ID
		// matches any source.
		int out = 0;
		
		if (sourceIds != null && policy != null) {
			// Example: sourceIds [5, 9, 7] and ids [7, 5] give ranks 2 and 0. With lower index
			// best, this returns 1.
			int idsLen = ids.length;
			if (idsLen > 1) 
			{
				int bestIndex = NOT_FOUND;
				int currentRank = NOT_FOUND;
				for (int i = 0; i < idsLen; i++) 
				{
					Long id = ids[i];
					if (id != null) 
					{
						int rank = NOT_FOUND;
						int rankLen = sourceIds.length;
						// A rank is the position of the first match, so a source ID listed twice
						// takes its earlier position.
						for (int j = 0; j < rankLen && rank == NOT_FOUND; j++) {
							Long sourceId = sourceIds[j]; 
							if (sourceId != null) 
							{
								if (sourceId.equals(id)) 
								{
									rank = j;
								}
							}
						}
						// Equal ranks replace the earlier pick, so on a tie the later index wins.
						if (isNewRankBetter(rank, currentRank, policy)) {
							// update current rank
							currentRank = rank;
							bestIndex = i;
						}
					}
				}
				if (NOT_FOUND != bestIndex) {
					out = bestIndex;
				}
			}
		}
		
		return out;
	}
	
	public int getBestRankedItemIndex_ConsistentStringArrayField(AndroidContact c, Long[] sourceIds, int field) 
	{
		return getBestRankedItemIndex_ConsistentStringArrayField(c, sourceIds, iRankingPolicy, field);
	}
	
	/**
	 * Like the string-field variant, except that each value carries an array of source IDs and
	 * only its first entry is ranked.
	 */
	protected int getBestRankedItemIndex_ConsistentStringArrayField(AndroidContact c, Long[] sourceIds, RankingPolicy policy, int field)
	{
		int out = 0;
		if (sourceIds != null) {
			int vectorIndex = NOT_FOUND;
			// c must not be null. With one value or none, the loop is skipped and 0 is returned.
			int len = c.countValues(field);
			if (len > 1) 
			{
				int currentRank = NOT_FOUND;
				for (int i = 0; i < len; i++) 
				{
					Long[] sourceIdsArray = c.getSourceIdArray(field, i);
					Long id = null;
					if (sourceIdsArray != null && sourceIdsArray.length > 0) {
						id = sourceIdsArray[0];	
					}
					
					if (id != null) {
						int rank = NOT_FOUND;
						int rankLen = sourceIds.length;
						for (int j = 0; j < rankLen && rank == NOT_FOUND; j++) {
							Long sourceId = sourceIds[j]; 
							if (sourceId != null) 
							{
								if (sourceId.longValue() == id.longValue()) 
								{
									rank = j;
									
								}
							}
						}
						if (isNewRankBetter(rank, currentRank, policy)) {
							// update current rank
							currentRank = rank;
							vectorIndex = i;
						}
					}
				}
				
			}
			if (NOT_FOUND != vectorIndex) {
				out = vectorIndex;
			}
		}
		return out;
	}


	public int getBestRankedItemIndex_StringField(AndroidContact c, Long[] sourceIds, int field)
	{
		return getBestRankedItemIndex_StringField(c, sourceIds, iRankingPolicy, field);
	}
	
	protected int getBestRankedItemIndex_StringField(AndroidContact c, Long[] sourceIds, RankingPolicy policy, int field)
	{
		// Index 0 is also the answer when the field holds a single value.
		int out = ONLY_ONE_VALUE_SUPPORTED;
		if (sourceIds != null) {
			int vectorIndex = NOT_FOUND;
			int len = c.countValues(field);
			if (len > 1) 
			{
				int currentRank = NOT_FOUND;
				for (int i = 0; i < len; i++) 
				{
					Long id = c.getSourceId(field, i);
					
					if (id != null) {
						int rank = NOT_FOUND;
						int rankLen = sourceIds.length;
						for (int j = 0; j < rankLen && rank == NOT_FOUND; j++) {
							Long sourceId = sourceIds[j]; 
							if (sourceId != null) 
							{
								if (sourceId.longValue() == id.longValue()) 
								{
									rank = j;
									
								}
							}
						}
						if (isNewRankBetter(rank, currentRank, policy)) {
							currentRank = rank;
							vectorIndex = i;
						}
					}
				}

				
			}
			if (NOT_FOUND != vectorIndex) {
				out = vectorIndex;
			}
		}
		return out;
	}
	
	/**
	 * currentRank is the candidate and previousBestRank the best so far. An unmatched candidate
	 * never wins, and the first matched one always does.
	 */
	private boolean isNewRankBetter(int currentRank, int previousBestRank, RankingPolicy policy) 
	{
		boolean out = (NOT_FOUND != currentRank);
		
		if (out && NOT_FOUND != previousBestRank) {
			// Equal ranks are never rejected in either direction.
			if (true == policy.isLowerIndexBest()) {
				if (currentRank > previousBestRank) {
					out = false;
				}
			}
			else
			{
				if (currentRank < previousBestRank) {
					out = false;
				}
			}
		}
		return out;
	} 

	/**
	 * Source Ranking Policy. Used internally by {@link PolicyManager}.
	 */
	public static class RankingPolicy implements Comparable<RankingPolicy> {

		private SourceInfo data = null;
		
		public RankingPolicy(SourceInfo data) {
			this.data = data;
		}
		
		@Override
		public int compareTo(RankingPolicy other) {
			return doCompareTo(other);
		}
		
		public SourceInfo getData() {
			return data;
		}
		
		public Long getSourceId() {
			// data must not be null. The primitive ID is boxed on return.
			return data.getRawContactId();
		}
			
		/**
		 * Calculates a value for given source. Subclass can override this method to 
		 * add their own source ranking policy.
		 * 
		 * @return The ranking value associated with this source.
		 */
		protected int getValue() {
			// The value is 0 to 2: one point for client ownership and one for having no account.
			int out = 0;
			if (data.isOwnedByClient()) {
				out++;
			}
			if (data.hasAssociatedAccount() == false) {
				out++;
			}
			return out;
		}

		/**
		 * Compares this instance to given object. Implements the ranking policy.
		 * 
		 * @param other The other object to be compared.
		 * 
		 * @return negative, if this instance is ranked before the other 
		 * instance; positive, if this instance is ranked after the other 
		 * instance; 0, if same rank.
		 */
		protected int doCompareTo(RankingPolicy other) {
			
			// Collections.sort is ascending, so negating the difference puts higher values, the
			// better sources, at index 0 when lower indexes are best.
			int multiplier = isLowerIndexBest() ? -1 : 1;
			
			int valueA = getValue();
			int valueB = other.getValue();
			
			int valueDiff = multiplier * (valueA - valueB);
			if (valueDiff == 0) {
				// The tie-break is by raw contact ID, with the same multiplier, so the order stays
				// total for distinct IDs.
				valueDiff = multiplier * ((int)getData().getRawContactId() - (int)other.getData().getRawContactId());
			}
			
			return valueDiff;
		}

		/**
		 * Return true of this policy is interpreted that the lower index in the array is better.
		 * Otherwise the highest index is better. 
		 * @return true if the lower index is better
		 */
		public boolean isLowerIndexBest()
		{
			// An override returning false reverses the sort and makes selection take the last
			// element.
			return true;
		}
			
	}

}
