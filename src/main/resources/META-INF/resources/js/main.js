/**
 * The proposals portlet's buttons. Each portlet instance registers its namespace and its
 * resourceLikeAdd and resourceVoteAdd URLs; the like and vote buttons (ADTUtil.getLikeBtn and
 * getVoteBtn) call the namespaced likeProposal and voteProposal functions, which pick the proposal
 * into the portlet's basket, show the JSON's message and reload the page with the basket's form.
 */
var CitizenParticipation = {
	pick: function(url, namespace, proposalId) {
		var data = new FormData();

		data.append(namespace + 'proposalId', proposalId);

		fetch(url, {body: data, credentials: 'include', method: 'POST'})
			.then(function(response) {
				return response.json();
			})
			.then(function(json) {
				if (json.result === 'error') {
					alert(json.msg);
				}
				else {
					window.location.reload();
				}
			});
	},

	register: function(namespace, likeAddURL, voteAddURL) {
		window[namespace + 'likeProposal'] = function(proposalId, title) {
			CitizenParticipation.pick(likeAddURL, namespace, proposalId);
		};

		window[namespace + 'voteProposal'] = function(proposalId, title, amount) {
			CitizenParticipation.pick(voteAddURL, namespace, proposalId);
		};
	},

	remove: function(url, namespace, proposalId) {
		CitizenParticipation.pick(url, namespace, proposalId);
	}
};
