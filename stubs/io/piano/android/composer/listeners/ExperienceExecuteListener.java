// Stand-in for Piano Composer (not served by any registry): the listener for the event that says
// the experience was executed (activities.ActivityArticleDetail then shows the article, unless a template is shown).
package io.piano.android.composer.listeners;

public interface ExperienceExecuteListener extends EventTypeListener {
}
