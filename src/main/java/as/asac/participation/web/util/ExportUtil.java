/*
 * Turns lists of votes, likes, citizens and proposals into CSV text on a caller-supplied Writer.
 * Each public export method builds a fixed header and can append extra column names chosen by the
 * caller. It then fills one HashMap per row, keyed by those header names, builds a matching array
 * of Super CSV cell processors, and passes all three to _write. Extra column values come from a
 * record's typeSettings properties, and a missing key gives an empty cell. The proposal-based
 * exports also query the citizen, like, vote and category services for each proposal before any
 * output is written.
 */
package as.asac.participation.web.util;

import as.asac.participation.CitizenParticipationWorkflowConstants;
import as.asac.participation.model.Citizen;
import as.asac.participation.model.Like;
import as.asac.participation.model.Proposal;
import as.asac.participation.model.Vote;
import as.asac.participation.service.CitizenLocalServiceUtil;
import as.asac.participation.service.LikeLocalServiceUtil;
import as.asac.participation.service.Prop_CatLocalServiceUtil;
import as.asac.participation.service.VoteLocalServiceUtil;

import com.liferay.asset.kernel.model.AssetCategory;
import com.liferay.asset.kernel.service.AssetCategoryLocalServiceUtil;
import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.util.ArrayUtil;
import com.liferay.portal.kernel.util.DateFormatFactoryUtil;
import com.liferay.portal.kernel.util.HtmlParserUtil;
import com.liferay.portal.kernel.util.LocaleUtil;
import com.liferay.portal.kernel.util.StringUtil;
import com.liferay.portal.kernel.util.TimeZoneUtil;
import com.liferay.portal.kernel.util.UnicodeProperties;
import com.liferay.portal.kernel.util.Validator;

import java.io.IOException;
import java.io.Writer;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.supercsv.cellprocessor.Optional;
import org.supercsv.cellprocessor.constraint.NotNull;
import org.supercsv.cellprocessor.ift.CellProcessor;
import org.supercsv.io.CsvMapWriter;
import org.supercsv.prefs.CsvPreference;

public class ExportUtil {

	/**
	 * Used for debug tracing and for the per-proposal errors swallowed in exportProposals.
	 */
	private static final Log _log = LogFactoryUtil.getLog(ExportUtil.class);

	/**
	 * Writes one row per vote in list order, taking every value from the Vote objects themselves
	 * with no service lookups. All rows are built in memory first, so nothing reaches the writer
	 * until _write runs.
	 */
	public static void exportProposalVotes(
		List<Vote> proposalVoteList, String[] columns,
		Writer writer, boolean exportColumns) throws IOException {

		// Both formats use the portal's default locale and time zone, so the same instant can
		// print differently on a server with another default zone.
		DateFormat df = DateFormatFactoryUtil.getSimpleDateFormat(
			"dd/MM/yyyy HH:mm", LocaleUtil.getDefault(),
			TimeZoneUtil.getDefault());
		DateFormat birthFormat = DateFormatFactoryUtil.getSimpleDateFormat(
			"dd/MM/yyyy", LocaleUtil.getDefault(),
			TimeZoneUtil.getDefault());

		// These names double as the map keys and the CSV header, and their positions must match
		// the processors built below one for one.
		String[] header = new String[] {
			"id", "date", "proposalId", "callId", "nif", "name", "surname",
			"phone", "birthDate", "ip", "wieght" };

		// With exportColumns, extra column names go after the fixed ones. The CSV header then holds
		// the fixed names followed by columns in the order passed.
		if (exportColumns) {
			// When exportColumns is true, columns must not be null, because the for-each would
			// throw NullPointerException here. If an extra name equals a fixed one, the header
			// holds it twice.
			for (String column : columns) {
				header = ArrayUtil.append(header, column);
			}
		}

		List<Map<String, Object>> entries = new ArrayList<Map<String, Object>>();

		for (Vote proposalVote : proposalVoteList) {

			Map<String, Object> map = new HashMap<String, Object>();

			// Keys are taken from header by index, so renaming a header entry also renames its map
			// key and the write still finds it.
			map.put(header[0], proposalVote.getVoteId());
			// The create date is formatted as day/month/year hour:minute, e.g. "05/03/2021 14:07".
			map.put(header[1], df.format(proposalVote.getCreateDate()));
			map.put(header[2], proposalVote.getProposalId());
			map.put(header[3], proposalVote.getCallId());
			map.put(header[4], proposalVote.getNif());
			map.put(header[5], proposalVote.getName());
			map.put(header[6], proposalVote.getSurname());
			map.put(header[7], proposalVote.getPhone());
			// A null birth date becomes an empty string rather than null, so the cell prints
			// empty.
			map.put(header[8], Validator.isNotNull(
				proposalVote.getBirthDate())
					? birthFormat.format(proposalVote.getBirthDate())
					: "");
			map.put(header[9], proposalVote.getIp());
			// The last fixed column takes the vote's quantity.
			map.put(header[10], proposalVote.getQuantity());

			if (exportColumns) {

				// A fresh properties object per row keeps keys from one vote from carrying into
				// the next row.
				UnicodeProperties typeSettings = new UnicodeProperties();
				if (Validator.isNotNull(typeSettings)) {
					typeSettings.fastLoad(proposalVote.getTypeSettings());
				}

				// Example: with columns {"district"}, a vote whose typeSettings holds
				// district=North gets "North", and one without that key gets "". If a column name
				// equals a fixed header such as "ip", this put replaces the fixed value, and both
				// "ip" header cells print the typeSettings value.
				for (String column : columns) {
					String value = typeSettings.containsKey(column)
						? typeSettings.get(column)
						: "";
					map.put(column, value);
				}
			}

			entries.add(map);
		}

		// STANDARD_PREFERENCE writes comma-separated cells with double-quote quoting.
		CsvMapWriter csvWriter = new CsvMapWriter(writer,
			CsvPreference.STANDARD_PREFERENCE);
		// The eleven entries match the eleven fixed header names. NotNull on id, date and nif
		// makes a null there throw during the write, after the header and earlier rows have gone
		// out; Optional passes null through as an empty cell.
		CellProcessor[] processors = new CellProcessor[] {
			new NotNull(), new NotNull(), new Optional(), new Optional(),
			new NotNull(), new Optional(), new Optional(), new Optional(),
			new Optional(), new Optional(),  new Optional() };

		// One Optional per extra column keeps this array the same length as the extended header.
		if (exportColumns) {
			for (String column : columns) {
				processors = ArrayUtil.append(processors, new Optional());
			}
		}

		_write(csvWriter, header, entries, processors);
	}

	/**
	 * Same flow as exportProposalVotes but for likes, with seven fixed columns and no name, phone
	 * or weight.
	 */
	public static void exportProposalLikes(
		List<Like> proposalLikeList, String[] columns,
		Writer writer, boolean exportColumns) throws IOException {

		_log.debug("exportProposalLikes");

		DateFormat df = DateFormatFactoryUtil.getSimpleDateFormat(
			"dd/MM/yyyy HH:mm", LocaleUtil.getDefault(),
			TimeZoneUtil.getDefault());

		DateFormat birthFormat = DateFormatFactoryUtil.getSimpleDateFormat(
			"dd/MM/yyyy", LocaleUtil.getDefault(),
			TimeZoneUtil.getDefault());

		String[] header = new String[] {
			"id", "date", "proposalId", "callId", "nif", "birthDate", "ip" };

		if (exportColumns) {
			for (String column : columns) {
				header = ArrayUtil.append(header, column);
			}
		}

		List<Map<String, Object>> entries = new ArrayList<Map<String, Object>>();

		for (Like proposalLike : proposalLikeList) {

			_log.debug("proposalLike: {nif: " + proposalLike.getNif() + "}");

			Map<String, Object> map = new HashMap<String, Object>();
			map.put(header[0], proposalLike.getLikeId());
			map.put(header[1], df.format(proposalLike.getCreateDate()));
			map.put(header[2], proposalLike.getProposalId());
			map.put(header[3], proposalLike.getCallId());
			map.put(header[4], proposalLike.getNif());
			map.put(header[5], Validator.isNotNull(proposalLike.getBirthDate())
				? birthFormat.format(proposalLike.getBirthDate()) : "");
			map.put(header[6], proposalLike.getIp());

			if (exportColumns) {

				UnicodeProperties typeSettings = new UnicodeProperties();
				if (Validator.isNotNull(typeSettings)) {
					typeSettings.fastLoad(proposalLike.getTypeSettings());
				}

				for (String column : columns) {
					String value = typeSettings.containsKey(column)
						? typeSettings.get(column)
						: "";
					map.put(column, value);
				}
			}

			entries.add(map);
		}

		CsvMapWriter csvWriter = new CsvMapWriter(writer,
			CsvPreference.STANDARD_PREFERENCE);
		// Here callId at index 3 is NotNull, so a like with a null callId stops the write at that
		// row.
		CellProcessor[] processors = new CellProcessor[] {
			new NotNull(), new NotNull(), new Optional(), new NotNull(),
			new NotNull(), new Optional(), new Optional() };

		if (exportColumns) {
			for (String column : columns) {
				processors = ArrayUtil.append(processors, new Optional());
			}
		}

		_write(csvWriter, header, entries, processors);
	}

	/**
	 * One row per citizen, built only from the Citizen objects, with no create-date column.
	 */
	public static void exportCitizens(
		List<Citizen> citizenList, String[] columns,
		Writer writer, boolean exportColumns) throws IOException {

		DateFormat birthFormat = DateFormatFactoryUtil.getSimpleDateFormat(
			"dd/MM/yyyy", LocaleUtil.getDefault(),
			TimeZoneUtil.getDefault());

		String[] header = new String[] {
			"id", "name", "surName", "birthDate", "nif", "email", "phone" };

		if (exportColumns) {
			for (String column : columns) {
				header = ArrayUtil.append(header, column);
			}
		}

		List<Map<String, Object>> entries = new ArrayList<Map<String, Object>>();

		for (Citizen citizen : citizenList) {

			Map<String, Object> map = new HashMap<String, Object>();
			map.put(header[0], citizen.getCitizenId());
			map.put(header[1], citizen.getName());
			map.put(header[2], citizen.getSurname());
			// An absent birth date is exported as an empty cell, as in the vote and like exports.
			map.put(header[3], Validator.isNotNull(citizen.getBirthDate())
				? birthFormat.format(citizen.getBirthDate()) : "");
			map.put(header[4], citizen.getNif());
			map.put(header[5], citizen.getEmail());
			map.put(header[6], citizen.getPhone());

			if (exportColumns) {

				UnicodeProperties typeSettings = new UnicodeProperties();
				typeSettings.fastLoad(citizen.getTypeSettings());

				for (String column : columns) {
					String value = typeSettings.containsKey(column)
						? typeSettings.get(column)
						: "";
					map.put(column, value);
				}
			}

			entries.add(map);
		}

		CsvMapWriter csvWriter = new CsvMapWriter(writer,
			CsvPreference.STANDARD_PREFERENCE);
		// Index 1 (name) and index 4 (nif) are NotNull, so a citizen missing either stops the
		// write at that row.
		CellProcessor[] processors = new CellProcessor[] {
			new NotNull(), new NotNull(), new Optional(), new Optional(),
			new NotNull(), new Optional(), new Optional() };

		if (exportColumns) {
			for (String column : columns) {
				processors = ArrayUtil.append(processors, new Optional());
			}
		}

		_write(csvWriter, header, entries, processors);
	}

	/**
	 * For each proposal, this looks up the author citizen, counts likes and votes, and resolves
	 * the primary category and every linked category name. Any exception while building a
	 * proposal's row is logged and that proposal is left out, so the CSV can have fewer rows than
	 * the list.
	 */
	public static void exportProposals(
		List<Proposal> proposalList, String[] columns,
		Writer writer, boolean exportColumns) throws IOException {

		_log.debug("exportProposals");

		DateFormat df = DateFormatFactoryUtil.getSimpleDateFormat(
			"dd/MM/yyyy HH:mm", LocaleUtil.getDefault(),
			TimeZoneUtil.getDefault());
		DateFormat birthFormat = DateFormatFactoryUtil.getSimpleDateFormat(
			"dd/MM/yyyy", LocaleUtil.getDefault(),
			TimeZoneUtil.getDefault());

		String[] header = new String[] {
			"id", "title", "description", "createDate", "like", "vote",
			"status", "name", "surname", "nif", "birthDate",
			"phone", "email", "category", "categories"};

		if (exportColumns) {
			for (String column : columns) {
				header = ArrayUtil.append(header, column);
			}
		}

		List<Map<String, Object>> entries = new ArrayList<Map<String, Object>>();
		// Declared outside the loop but assigned fresh at the top of each iteration before any
		// use.
		Citizen citizen;
		int likeCount;
		int voteCount;

		for (Proposal proposal : proposalList) {

			try {
				// If this yields null, the citizen.getName() call below throws, and the catch
				// drops the whole row.
				citizen =
					CitizenLocalServiceUtil.fetchCitizen(
						proposal.getCitizenId());
				likeCount =
					LikeLocalServiceUtil.countByProposalId(
						proposal.getProposalId());
				voteCount =
					VoteLocalServiceUtil.countByProposalId(
						proposal.getProposalId());

				Map<String, Object> map = new HashMap<String, Object>();

				map.put(header[0], proposal.getProposalId());
				// The boolean asks for the default-language value when the title has no
				// translation for that locale.
				map.put(header[1], proposal.getTitle(LocaleUtil.getDefault(),
					true));
				// Removes the HTML markup from the rich-text description so the cell holds plain
				// text.
				map.put(header[2], HtmlParserUtil.extractText(
					proposal.getDescription(LocaleUtil.getDefault(), true)));
				map.put(header[3], df.format(proposal.getCreateDate()));
				map.put(header[4], likeCount);
				map.put(header[5], voteCount);
				// The numeric workflow status is exported as its label, not its number.
				map.put(header[6], CitizenParticipationWorkflowConstants
					.getStatusLabel(proposal.getStatus()));
				map.put(header[7], citizen.getName());
				map.put(header[8], citizen.getSurname());
				map.put(header[9], citizen.getNif());
				map.put(header[10], Validator.isNotNull(citizen.getBirthDate())
					? birthFormat.format(citizen.getBirthDate()) : "");
				map.put(header[11], citizen.getPhone());
				map.put(header[12], citizen.getEmail());
				String category = "";
				// Validator.isNotNull on a long is false for 0, so a proposal with categoryId 0
				// gets an empty category cell without a lookup; a lookup that finds nothing also
				// leaves it empty.
				if (Validator.isNotNull(proposal.getCategoryId())) {
					AssetCategory assetCategory = AssetCategoryLocalServiceUtil
						.fetchAssetCategory(proposal.getCategoryId());
					if (Validator.isNotNull(assetCategory)) {
						category = assetCategory.getName();
					}
				}
				map.put(header[13], category);

				// The names of all categories linked to the proposal are joined into one cell by
				// StringUtil.merge, apart from the single category column above.
				List<String> categoryNames =
					Prop_CatLocalServiceUtil
						.getAssetCategoryNamesByProposalId(
							proposal.getProposalId());
				_log.debug("categoryNames: " + categoryNames);
				map.put(header[14], StringUtil.merge(categoryNames));

				if (exportColumns) {

					UnicodeProperties typeSettings = new UnicodeProperties();
					// Extra columns here are read from the author citizen's typeSettings, not from
					// the proposal.
					typeSettings.fastLoad(citizen.getTypeSettings());

					for (String column : columns) {
						String value = typeSettings.containsKey(column)
							? typeSettings.get(column)
							: "";
						map.put(column, value);
					}
				}

				entries.add(map);

			} catch (Exception e) {
				// Only the error is logged; the loop goes on to the next proposal.
				_log.error(e);
			}
		}

		CsvMapWriter csvWriter = new CsvMapWriter(writer,
			CsvPreference.STANDARD_PREFERENCE);
		// Fifteen processors match the fifteen fixed columns, with the like count at index 4 set
		// as NotNull.
		CellProcessor[] processors = new CellProcessor[] {
			new NotNull(), new NotNull(), new Optional(), new Optional(),
			new NotNull(), new Optional(), new Optional(), new Optional(),
			new Optional(), new Optional(), new Optional(), new Optional(),
			new Optional(), new Optional(), new Optional() };

		if (exportColumns) {
			for (String column : columns) {
				processors = ArrayUtil.append(processors, new Optional());
			}
		}

		_write(csvWriter, header, entries, processors);
	}

	/**
	 * Takes proposals, not votes, fetches every vote of each one, and writes one row per vote with
	 * the proposal id and title repeated. Proposals without votes add no rows. Service errors are
	 * not caught, so a failing lookup throws before _write runs, and the writer is then neither
	 * written nor closed.
	 */
	public static void exportVotes(
		List<Proposal> proposalList, String[] columns,
		Writer writer, boolean exportColumns) throws IOException {

		_log.debug("exportVotes");

		DateFormat df = DateFormatFactoryUtil.getSimpleDateFormat(
			"dd/MM/yyyy HH:mm", LocaleUtil.getDefault(),
			TimeZoneUtil.getDefault());
		DateFormat birthFormat = DateFormatFactoryUtil.getSimpleDateFormat(
			"dd/MM/yyyy", LocaleUtil.getDefault(),
			TimeZoneUtil.getDefault());

		String[] header = new String[] {
			"proposalId", "proposal", "voteId", "createDate",
			"nif", "birthDate", "quantity", "ip" };

		if (exportColumns) {
			for (String column : columns) {
				header = ArrayUtil.append(header, column);
			}
		}

		List<Map<String, Object>> entries = new ArrayList<Map<String, Object>>();

		for (Proposal proposal : proposalList) {

			List<Vote> votes =
				VoteLocalServiceUtil.getByProposalId(proposal.getProposalId());

			for (Vote vote : votes) {

				Map<String, Object> map = new HashMap<String, Object>();

				map.put(header[0], proposal.getProposalId());
				map.put(header[1], proposal.getTitle(LocaleUtil.getDefault(),
					true));
				map.put(header[2], vote.getVoteId());
				// Unlike exportProposalVotes, a null create date gives an empty cell here instead
				// of being formatted.
				map.put(header[3], Validator.isNotNull(vote.getCreateDate())
					? df.format(vote.getCreateDate()) : "");
				map.put(header[4], vote.getNif());
				map.put(header[5], Validator.isNotNull(vote.getBirthDate())
					? birthFormat.format(vote.getBirthDate()) : "");
				map.put(header[6], vote.getQuantity());
				map.put(header[7], vote.getIp());

				if (exportColumns) {

					UnicodeProperties typeSettings = new UnicodeProperties();
					typeSettings.fastLoad(vote.getTypeSettings());

					for (String column : columns) {
						String value =
							Validator.isNotNull(typeSettings)
								&& typeSettings.containsKey(column)
									? typeSettings.get(column) : "";
						map.put(column, value);
					}
				}

				entries.add(map);
			}
		}

		CsvMapWriter csvWriter = new CsvMapWriter(writer,
			CsvPreference.STANDARD_PREFERENCE);
		// Eight processors match the eight fixed columns: proposalId, title and nif are NotNull.
		CellProcessor[] processors = new CellProcessor[] {
			new NotNull(), new NotNull(), new Optional(), new Optional(),
			new NotNull(), new Optional(), new Optional(), new Optional() };

		if (exportColumns) {
			for (String column : columns) {
				processors = ArrayUtil.append(processors, new Optional());
			}
		}

		_write(csvWriter, header, entries, processors);
	}

	/**
	 * Same shape as exportVotes but over each proposal's likes, with seven fixed columns and no
	 * quantity.
	 */
	public static void exportLikes(
		List<Proposal> proposalList, String[] columns,
		Writer writer, boolean exportColumns) throws IOException {

		_log.debug("exportLikes");

		DateFormat df = DateFormatFactoryUtil.getSimpleDateFormat(
			"dd/MM/yyyy HH:mm", LocaleUtil.getDefault(),
			TimeZoneUtil.getDefault());

		DateFormat birthFormat = DateFormatFactoryUtil.getSimpleDateFormat(
			"dd/MM/yyyy", LocaleUtil.getDefault(),
			TimeZoneUtil.getDefault());

		String[] header = new String[] {
			"proposalId", "proposal", "likeId", "createDate",
			"nif", "birthDate", "ip" };

		if (exportColumns) {
			for (String column : columns) {
				header = ArrayUtil.append(header, column);
			}
		}

		List<Map<String, Object>> entries = new ArrayList<Map<String, Object>>();

		for (Proposal proposal : proposalList) {

			List<Like> likes =
				LikeLocalServiceUtil.getByProposalId(proposal.getProposalId());

			for (Like like : likes) {

				Map<String, Object> map = new HashMap<String, Object>();

				map.put(header[0], proposal.getProposalId());
				map.put(header[1], proposal.getTitle(LocaleUtil.getDefault(),
					true));
				map.put(header[2], like.getLikeId());
				map.put(header[3], Validator.isNotNull(like.getCreateDate())
					? df.format(like.getCreateDate()) : "");
				map.put(header[4], like.getNif());
				map.put(header[5], Validator.isNotNull(like.getBirthDate())
					? birthFormat.format(like.getBirthDate()) : "");
				map.put(header[6], like.getIp());

				if (exportColumns) {

					UnicodeProperties typeSettings = new UnicodeProperties();
					typeSettings.fastLoad(like.getTypeSettings());

					for (String column : columns) {
						String value =
								Validator.isNotNull(typeSettings)
									&& typeSettings.containsKey(column)
										? typeSettings.get(column)
										: "";
						map.put(column, value);
					}
				}

				entries.add(map);
			}
		}

		CsvMapWriter csvWriter = new CsvMapWriter(writer,
			CsvPreference.STANDARD_PREFERENCE);
		// Seven processors match the seven fixed columns: proposalId, title and nif are NotNull.
		CellProcessor[] processors = new CellProcessor[] {
			new NotNull(), new NotNull(), new Optional(), new Optional(),
			new NotNull(), new Optional(), new Optional() };

		if (exportColumns) {
			for (String column : columns) {
				processors = ArrayUtil.append(processors, new Optional());
			}
		}

		_write(csvWriter, header, entries, processors);
	}

	/**
	 * Writes the header and the rows. Closing the CSV writer also closes the Writer passed in, even
	 * when a row fails, so callers cannot append to it afterwards.
	 */
	private static void _write(
		CsvMapWriter csvWriter, String[] header,
		List<Map<String, Object>> entries, CellProcessor[] processors) throws IOException {

		try {
			// The header goes out before any row is processed, so it is in the output even if a
			// later row fails.
			csvWriter.writeHeader(header);

			for (Map<String, Object> entry : entries) {
				// Each cell is looked up in the map by header name. Map keys not in the header are
				// ignored, and a header name missing from the map yields null, which a NotNull
				// processor rejects.
				csvWriter.write(entry, header, processors);
			}
		} finally {
			csvWriter.close();
		}
	}

}
