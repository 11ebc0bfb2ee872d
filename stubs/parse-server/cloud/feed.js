// Cloud functions for the feed and posts.
