/*
 * Abstract prompt that stacks a text question above a list of answers, with the answer list
 * focused so input goes to it. Each answer string is also its row identifier, so GetSelectedAnswer
 * returns the chosen text itself. setAnswers clears the list before refilling it, and a null array
 * leaves it empty.
 */
package com.welvavex.mobile.ui.widgets;

import com.welvavex.mobile.ui.ApplicationContainer;
import com.welvavex.mobile.ui.ListWidget;

public abstract class MultiAnswerPromptWidget extends MultiWidget {

	protected SimpleTextWidget questionWidget;
	protected ListWidget answerWidget;
	protected ApplicationContainer canvas;
	protected String question;
	protected String[] answers;
	protected String title;
	protected boolean active = false;
	
	public MultiAnswerPromptWidget(ApplicationContainer container) {
		canvas = container;
		questionWidget = new SimpleTextWidget("");
		answerWidget = new ListWidget(container, 1, false);
		addWidget(questionWidget);
		addWidget(answerWidget);
		setFocusedWidget(answerWidget);
	}

	public String GetSelectedAnswer() {
		return (String) answerWidget.getSelectedIdentifier();
	}

	public void setAnswers(String[] listOfAnswers) {
		answers = listOfAnswers;
		answerWidget.removeAll();
		if (listOfAnswers != null) {
			for (int i = 0; i < listOfAnswers.length; i++) {
				answerWidget
						.append(new Object[] { listOfAnswers[i] },
								listOfAnswers[i]);
			}
		}
	}
	
	public void setQuestion(String questionText) {
		questionWidget.setText(questionText);
		question = questionText;
	}
}
